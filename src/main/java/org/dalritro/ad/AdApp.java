package org.dalritro.ad;

/**
 * One app of the own-apps ad list: package, icon url and open url. The list's banner url and
 * active flag are not used.
 */
public class AdApp {

    private final String pkg;
    private final String iUrl;
    private final String oUrl;

    public AdApp(String pkg, String iurl, String burl, String ourl, int active) {
        this.pkg = pkg;
        this.iUrl = iurl;
        this.oUrl = ourl;
    }

    public String getPkg() {
        return pkg;
    }

    public String getiUrl() {
        return iUrl;
    }

    public String getoUrl() {
        return oUrl;
    }
}
