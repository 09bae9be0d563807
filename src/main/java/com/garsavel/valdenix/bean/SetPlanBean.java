/*
 * Holds two String fields and two nested objects with preset defaults; the instance initializer
 * builds both nested objects, so a new instance has no null members.
 */
package com.garsavel.valdenix.bean;

public
class SetPlanBean {

    public
    String bt = "0";
    public
    String bi = "0013"; // book id value
    public
    abs abs;
    public
    qsc qsc;

    {
        abs = new abs();
        qsc = new qsc();
    }

    public static
    class abs {

        public
        int en = 1;
        public
        int wn = 20;
    }

    public static
    class qsc {

        public
        int en = 0; // 0也是可以写得
        public
        String uRa = "u";//u=10*10  d= 30 * 30
        public
        String st = "ce";
    }
}
