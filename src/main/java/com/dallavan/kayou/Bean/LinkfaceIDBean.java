/*
 * Holds an OCR reply in three parts: side as text, a Validity of four boolean flags and an Info of
 * recognised strings. A Validity flag and the Info value of the same name cover the same field for
 * name, number and timelimit. authority has no Info value, and address and card_number have no
 * flag.
 */
package com.dallavan.kayou.Bean;

/**
 * OCR result of an ID card or bank card photo (the "data" of cface/cardOcr): which side was read,
 * which fields were recognised, and the recognised text.
 */
public class LinkfaceIDBean {

    /**
     * side is free text; compare it with equals.
     */
    private String side;
    private Validity validity;
    private Info info;

    public LinkfaceIDBean() {
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public Validity getValidity() {
        return validity;
    }

    public void setValidity(Validity validity) {
        this.validity = validity;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * true for each field the OCR recognised.
     */
    public static class Validity {
        /**
         * Primitive booleans default to false, so a flag missing from the reply reads as not
         * recognised.
         */
        private boolean name;
        private boolean number;
        private boolean timelimit;
        private boolean authority;

        public Validity() {
        }

        public boolean getName() {
            return name;
        }

        public void setName(boolean name) {
            this.name = name;
        }

        public boolean getNumber() {
            return number;
        }

        public void setNumber(boolean number) {
            this.number = number;
        }

        public boolean isTimelimit() {
            return timelimit;
        }

        public void setTimelimit(boolean timelimit) {
            this.timelimit = timelimit;
        }

        public boolean isAuthority() {
            return authority;
        }

        public void setAuthority(boolean authority) {
            this.authority = authority;
        }
    }

    /**
     * Recognised text; timelimit reads like "2020.01.01-2040.01.01".
     */
    public static class Info {
        private String name;
        private String number;
        private String address;
        /**
         * timelimit is the raw range text; splitting it at the hyphen yields the two dates, so the
         * documented example gives "2020.01.01" and "2040.01.01".
         */
        private String timelimit;
        private String card_number;

        public Info() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTimelimit() {
            return timelimit;
        }

        public void setTimelimit(String timelimit) {
            this.timelimit = timelimit;
        }

        public String getCard_number() {
            return card_number;
        }

        public void setCard_number(String card_number) {
            this.card_number = card_number;
        }
    }
}
