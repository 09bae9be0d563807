/*
 * Holds shared settings for a Bluetooth Low Energy link and a sample word-book payload. The full
 * UUIDs use the Bluetooth base form 0000xxxx-0000-1000-8000-00805f9b34fb, while the fields ending
 * in _conn hold only four-hex-digit short forms. Fields that are not final can be reassigned at
 * runtime, and every reader of the class sees the change.
 */
package com.garsavel.valdenix;

/**
 * Every member is static, so callers read these values through the class and never need an
 * instance.
 */
public class Comm {
    /**
     * This field is public and not final, so any code can replace the device name, and later reads
     * see the new value.
     */
    public static String device_name = "jl_soundbox_lihui";
    /**
     * The id is kept as a four-character string so the leading zeros survive; parsing it as an int
     * would turn it into 12. It is separate from the numeric bookId 1331 inside testJson.
     */
    public static String bookID = "0012";
    /**
     * This is a short form only. Expanded into the base UUID it becomes
     * 0000ae3a-0000-1000-8000-00805f9b34fb, which is a different value from UUID_service.
     */
    public static String UUID_service_conn = "ae3a";
    /**
     * This is the service UUID, and its 16-bit part is ae80.
     */
    public static final String UUID_service = "0000ae80-0000-1000-8000-00805f9b34fb";//服务
    public static String UUID_read_conn = "ae3c";
    /**
     * This characteristic carries data from the device to the app. Its 16-bit part is ae82.
     */
    public static final String UUID_read = "0000ae82-0000-1000-8000-00805f9b34fb";//设备端向app发送的特征
    /**
     * This characteristic carries data from the app to the device. Unlike the service and read
     * UUIDs it is not final, so it can be changed at runtime.
     */
    public static String UUID_write = "0000ae3b-0000-1000-8000-00805f9b34fb";//app向设备端发送的特征

    /**
     * This is the standard Client Characteristic Configuration descriptor, 0x2902. A client writes
     * it to turn notifications or indications on or off for a characteristic.
     */
    public static final String UUID_Notification = "00002902-0000-1000-8000-00805f9b34fb";//Notification特征
    public static final int CONN = 2;

    /**
     * In this sample payload, bookInfo holds a count named all, the book name and a numeric
     * bookId. Each wordInfo entry has a unit label and a word array, and entries can be phrases
     * such as "all of a sudden". The units appear as second, fourth, third, so array position does
     * not follow unit order.
     */
    public static String testJson = "{\"bookInfo\":{\"all\":321,\"bookName\":\"译林版高中英语选择性必修第一册\",\"bookId\":1331}," +
            "\"wordInfo\":" +
            "[{\"unit\":\"第二单元\",\"word\":[\"rhythm\",\"finale\",\"grand\",\"chorus\",\"variation\",\"genius\",\"ease\",\"uplifting\",\"desperate\",\"orchestra\",\"all of a sudden\",\"abandon\",\"possess\",\"upset\",\"depress\",\"extraordinary\",\"prediction\"," +
            "\"brilliant\",\"reputation\",\"gifted\",\"vast\",\"handkerchief\",\"enthusiastic\",\"stream\",\"remarkable\",\"expectation\",\"accompany\",\"lane\",\"complicated\",\"disc\",\"sweep\",\"grab\",\"unusual\",\"breath\",\"stare\",\"volume\",\"distant\",\"recording\",\"suitable\",\"get down to (doing) sth\"," +
            "\"greet\",\"solar\",\"spacecraft\",\"flow\",\"solo\",\"defend\",\"consist  of\",\"invader\",\"communist\",\"adaptation\",\"arch\",\"jazz\",\"guarantee\",\"breeze\",\"heaven\",\"surroundings\",\"rural\"," +
            "\"for good measure\",\"throw in\",\"lyric\",\"tune\",\"folk\",\"blues\",\"rely on\",\"combine\",\"forever\",\"transform\",\"grave\",\"sorrow\",\"overcome\",\"weep\",\"dramatic\",\"whisper\"," +
            "\"pleasant\",\"tear apart\",\"deserve\",\"compose\",\"Polish\",\"concerto\",\"symphony\",\"composer\",\"Austrian\"]}," +
            "{\"unit\":\"第四单元\",\"word\":[\"unforgiving\",\"impostor\",\"triumph\",\"make allowance for\",\"allowance\",\"blame\",\"entitle\",\"fascinate\"," +
            "\"debt\",\"owe\",\"cast\",\"frost\",\"representative\",\"metaphor\",\"exaggeration\",\"distinguish\",\"vitality\",\"unconstrained\",\"liberty\",\"tolerant\"," +
            "\"stability\",\"boom\",\"glorious\",\"numerous\",\"nourish\",\"encounter\",\"legend\",\"Taoism\",\"Confucianism\",\"characterize\",\"striking\",\"dweller\"," +
            "\"dare\",\"hence\",\"sigh\",\"tread\",\"claim\",\"bend\",\"diverge\",\"district\",\"era\",\"belief\",\"advocate\",\"industrialization\",\"undergo\",\"rigid\"," +
            "\"ideal\",\"break with sth\",\"novelist\",\"mist\",\"reality\",\"perceive\",\"inner\",\"logical\",\"constantly\",\"reward\",\"remote\",\"set sth aside\"," +
            "\"aside\",\"patience\",\"interpret\",\"trill\",\"cage\",\"clue\",\"dig up\",\"contradictory\",\"complex\",\"rhyme\",\"detect\",\"grasp\",\"dimension\",\"imply\"," +
            "\"frozen\",\"barren\",\"fall apart\",\"apart\",\"edge\",\"mixture\",\"wrapper\",\"cabbage\",\"gram\",\"steam\",\"emphasis\",\"delicate\",\"appetite\",\"stimulate\"," +
            "\"concept\",\"innovation\",\"essential\",\"dim sum\",\"Cantonese\",\"hit the spot\",\"consume\",\"estimate\",\"appropriate\",\"property\",\"chef\",\"slice\",\"plain\"," +
            "\"sauce\",\"multiple\",\"expand\",\"dynasty\",\"foggy\",\"damp\",\"spring onion\",\"onion\",\"Sichuan pepper\",\"pepper\",\"chilli\",\"let sth loose\",\"loose\"," +
            "\"ingredient\",\"cream\",\"bitter\",\"cheese\",\"layer\",\"bakery\",\"tiramisu\",\"mild\",\"adorable\",\"flour\",\"bake\",\"elderly\",\"filling\",\"version\"," +
            "\"out of this world\",\"atmosphere\",\"bet\",\"scenery\",\"bay\",\"buffet\",\"impress\",\"pan\",\"steak\",\"fry\",\"boil\",\"throw oneself into\",\"enhance\",\"cycle\"," +
            "\"lower\",\"digest\",\"calorie\",\"generate\",\"security\",\"bond\",\"relieve\",\"cry out for\",\"sour\",\"salty\",\"native\",\"vinegar\",\"saucer\",\"emotion\"," +
            "\"link\",\"vary\",\"association\",\"dessert\",\"gently\",\"greedily\",\"flavour\",\"creamy\",\"do the trick\",\"combination\",\"mood\"]}," +
            "{\"unit\":\"第三单元\",\"word\":[\"career\",\"historic\",\"speak volumes about\",\"rare\",\"exhibition\",\"outstanding\",\"in one's own right\",\"emperor\",\"scale\"," +
            "\"be down to\",\"overthrow\",\"decline\",\"crisis\",\"soldier\",\"political\",\"expose\",\"inspection\",\"critic\",\"overall\",\"structure\",\"temple\",\"clothing\"," +
            "\"comprehensive\",\"enormous\",\"ambitious\",\"precise\",\"perspective\",\"ink\",\"apparent\",\"go about sth\",\"butcher\",\"all walks of life\",\"civilian\",\"sail\",\"wind\"," +
            "\"crop\",\"insight\",\"scroll\",\"raw\",\"arrange\",\"mushroom\",\"garlic\",\"toast\",\"architecture\",\"campaign\",\"wage\",\"pixel\",\"bathe\",\"shade\",\"calling\",\"worthy\"," +
            "\"display\",\"vision\",\"vivid\",\"essence\",\"realistic\",\"brushwork\",\"employ\",\"dominate\",\"as opposed to\",\"opposed\",\"liberation\",\"like-minded\",\"setting\",\"strike\"," +
            "\"neighbourhood\",\"canvas\",\"pond\",\"mostly\",\"decade\",\"gallery\",\"wander\",\"landscape\",\"portrait\"]}]}";
}
