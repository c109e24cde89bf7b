/*
 * Maps the activity list reply as two nested levels: a list of ResponseBean activities, each
 * holding a list of EventChildListBean sub-activities with name and number. All three classes
 * implement Serializable, so a whole tree can pass through Java serialization. Any nested type
 * added later must implement it too, because serializing the outer object throws
 * NotSerializableException on an element that does not.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of pmsevent/getPmsEventList.action: the activities a terminal may join, each with its
 * sub-activities.
 */
public class ExbandBean implements Serializable {
    private List<ResponseBean> response;

    public ExbandBean() {
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public void setResponse(List<ResponseBean> response) {
        this.response = response;
    }

    /**
     * One activity: name, number and its sub-activities.
     */
    public static class ResponseBean implements Serializable {
        private String eventName;
        /**
         * eventNum is kept as text, so leading zeros survive and comparisons need equals.
         */
        private String eventNum;
        /**
         * Each activity's sub-activities sit in their own list, which is null when the reply
         * leaves it out, so check before iterating.
         */
        private List<EventChildListBean> eventChildList;

        public ResponseBean() {
        }

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getEventNum() {
            return eventNum;
        }

        public void setEventNum(String eventNum) {
            this.eventNum = eventNum;
        }

        public List<EventChildListBean> getEventChildList() {
            return eventChildList;
        }

        public void setEventChildList(List<EventChildListBean> eventChildList) {
            this.eventChildList = eventChildList;
        }

        /**
         * One sub-activity: name and number.
         */
        public static class EventChildListBean implements Serializable {
            private String childEventName;
            private String childEventNum;

            public EventChildListBean() {
            }

            public String getChildEventName() {
                return childEventName;
            }

            public void setChildEventName(String childEventName) {
                this.childEventName = childEventName;
            }

            public String getChildEventNum() {
                return childEventNum;
            }

            public void setChildEventNum(String childEventNum) {
                this.childEventNum = childEventNum;
            }
        }
    }
}
