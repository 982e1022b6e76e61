/*
 * Server locations whose toString gives a country name for display. USA gives "United States" and
 * UK gives "United Kingdom"; the rest give the identifier in title case.
 */
package weiv.player.com.enums;

public enum Server {
    USA {
        public String toString() {
            return "United States";
        }
    },
    CANADA {
        public String toString() {
            return "Canada";
        }
    },
    GERMANY {
        public String toString() {
            return "Germany";
        }
    },
    UK {
        public String toString() {
            return "United Kingdom";
        }
    },
    SINGAPORE {
        public String toString() {
            return "Singapore";
        }
    },
    HOLLAND {
        public String toString() {
            return "Holland";
        }
    },
    INDIA {
        public String toString() {
            return "India";
        }
    }
}
