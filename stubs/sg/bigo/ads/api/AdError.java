// Stand-in for the Bigo Ads SDK's error (sg.bigo.ads.api.AdError).
package sg.bigo.ads.api;

public class AdError {
    private final int code;

    AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
