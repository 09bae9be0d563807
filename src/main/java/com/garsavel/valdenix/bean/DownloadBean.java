/*
 * Serializable data holder for a downloaded payload: device and plan strings at the top, plus a
 * Details record of counters, a list of Word entries and a BookInfo that in turn holds a list of
 * UnitInfo. Every field is public and mutable with no accessors. Strings start as empty and ints
 * as 0, while the object and list fields stay null until a caller assigns them. Each toString
 * builds its text by concatenation and calls the nested toStrings, so unset members print as null
 * instead of throwing.
 */
package com.garsavel.valdenix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes. The JVM therefore derives one
 * from each class's shape, and adding or renaming fields makes data serialized earlier fail to
 * deserialize.
 */
public class DownloadBean implements Serializable {

    public
    String device = "";
    public
    String plan = "";
    public
    Details details;
    public
    List<Word> words;
    public
    BookInfo bookinfo;

    @Override public
    String toString () {
        return "DownloadBean{" +
                "device='" + device + '\'' +
                ", plan='" + plan + '\'' +
                ", details=" + details +
                ", words=" + words +
                ", bookinfo=" + bookinfo +
                '}';
    }


    /**
     * Flat record of one string and eighteen ints, all defaulting to empty or 0. Its toString
     * lists every field in declaration order, so a new field must be added there too to appear in
     * logs.
     */
    public static
    class Details implements Serializable {

        public
        String bookid = "";
        public
        int all = 0;
        public
        int cur = 0;
        public
        int tnum = 0;
        public
        int rnum = 0;
        public
        int stam = 0;
        public
        int ftam = 0;
        public
        int fcnt = 0;
        public
        int fall = 0;
        public
        int fstart = 0;
        public
        int rindex = 0;
        public
        int rcount = 0;
        public
        int nindex = 0;
        public
        int noffset = 0;
        public
        int nendset = 0;
        public
        int rlstoff = 0;
        public
        int rlstlen = 0;
        public
        int version = 0;
        public
        int bookoff = 0;

        @Override public
        String toString () {
            return "Details{" +
                    "bookid='" + bookid + '\'' +
                    ", all=" + all +
                    ", cur=" + cur +
                    ", tnum=" + tnum +
                    ", rnum=" + rnum +
                    ", stam=" + stam +
                    ", ftam=" + ftam +
                    ", fcnt=" + fcnt +
                    ", fall=" + fall +
                    ", fstart=" + fstart +
                    ", rindex=" + rindex +
                    ", rcount=" + rcount +
                    ", nindex=" + nindex +
                    ", noffset=" + noffset +
                    ", nendset=" + nendset +
                    ", rlstoff=" + rlstoff +
                    ", rlstlen=" + rlstlen +
                    ", version=" + version +
                    ", bookoff=" + bookoff +
                    '}';
        }
    }

    public static
    class UnitInfo implements Serializable {

        public
        int wo = 0;

        @Override public
        String toString () {
            return "UnitInfo{" +
                    "wo=" + wo +
                    '}';
        }
    }

    /**
     * unitInfo starts null and must be assigned before it is iterated; toString still works and
     * prints null.
     */
    public static
    class BookInfo implements Serializable {

        public
        int bo = 0;
        public
        List<UnitInfo> unitInfo;

        @Override public
        String toString () {
            return "BookInfo{" +
                    "bo=" + bo +
                    ", unitInfo=" + unitInfo +
                    '}';
        }
    }

    /**
     * One entry of the words list; k is the only String member and the only value toString wraps
     * in quotes.
     */
    public static
    class Word implements Serializable {

        /**
         * m	 1表示不能消除，0表示能消除，
         * s	 表示笔画的开始，也就是下笔
         * w	 表示笔画的宽度
         * t	 表示持续写的时间
         * r	 表示一个笔画所拥有的点数，即笔画的粗细
         * v	 表示书写速度
         * p	 表示笔画的方向
         * k	 表示方向值
         */
        public
        int m = 0;
        public
        int s = 0;
        public
        int w = 0;
        public
        int t = 0;
        public
        int r = 0;
        public
        int v = 0;
        public
        int p = 0;
        public
        String k = "";

        @Override public
        String toString () {
            return "Word{" +
                    "m=" + m +
                    ", s=" + s +
                    ", w=" + w +
                    ", t=" + t +
                    ", r=" + r +
                    ", v=" + v +
                    ", p=" + p +
                    ", k='" + k + '\'' +
                    '}';
        }
    }
}
