/*
 * Names five VPN file kinds, each toString giving its identifier in lowercase with underscores
 * kept. For example, CLIENT_KEY gives "client_key".
 */
package weiv.player.com.enums;

public enum VPNFileTypes {
    OVPN{
        public String toString(){
            return "ovpn";
        }
    },CA_CRT{
        public String toString(){
            return "ca_crt";
        }
    },CLIENT_CRT{
        public String toString(){
            return "client_crt";
        }
    },CLIENT_KEY{
        public String toString(){
            return "client_key";
        }
    },TA_KEY{
        public String toString(){
            return "ta_key";
        }
    }
}
