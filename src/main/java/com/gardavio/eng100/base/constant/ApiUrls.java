/*
 * Keeps the server host strings and the host used for requests, and builds or tests URLs against
 * it. currentBaseUrl comes from the system property eng100.baseUrl, or else the main http host.
 * toggleBaseUrl switches only between the main http host and backupHost, so a URL that is neither
 * stays fixed. prependBaseUrl and isBaseUrl accept backupHost as well as the current host.
 */
package com.gardavio.eng100.base.constant;

public class ApiUrls {

    /**
     * 主Host
     */
    private static final String mainHostHttp = "http://main.example";
    private static final String mainHostHttps = "https://main.example";

    /**
     * 备用Host
     */
    private static final String altHostHttp = "http://mirror.example";
    private static final String backupHost = "http://backup.example";
    private static final String secondHost = "http://second.example";
    private static final String testHost = "http://staging.example";

    /**
     * 局域网Host
     */
    private static final String devHostA = "http://192.168.0.101:1001";
    private static final String devHostB = "http://192.168.2.101:1001";

    private static final String productionHost = "http://203.0.113.10:2001";

    /**
     * 当前请求使用的Host
     */
    private static String currentBaseUrl = System.getProperty("eng100.baseUrl", mainHostHttp);

    /**
     * 下载书籍参数
     */
    private static String downloadBookParam = "target=tlbfb_download_book";

    /**
     * 在主Host与备用Host之间切换
     */
    public static void toggleBaseUrl() {
        // Example: with the property set to the staging host, isCustomBaseUrl is true and nothing
        // changes.
        if (!isCustomBaseUrl()) {
            if (currentBaseUrl.equals(mainHostHttp)) {
                currentBaseUrl = backupHost;
            } else {
                currentBaseUrl = mainHostHttp;
            }
        }
    }

    /**
     * 不包含Url则附加当前的BaseUrl
     *
     * @param url 待检查的Url
     * @return 返回完整的Url
     */
    public static String prependBaseUrl(String url) {
        return url.contains(currentBaseUrl) || url.contains(backupHost) ? url : currentBaseUrl.concat(url);
    }

    /**
     * 不包含Url则附加主Host
     *
     * @param url 待检查的Url
     * @return 返回完整的Url
     */
    public static String prependMainHostUrl(String url) {
        return url.contains(mainHostHttp) ? url : mainHostHttp.concat(url);
    }

    /**
     * 检查Url是不是BaseUrl
     *
     * @param url 待检查的Url
     * @return 以BaseUrl开头返回true，否则返回false
     */
    public static boolean isBaseUrl(String url) {
        return url.startsWith(currentBaseUrl) || url.startsWith(backupHost);
    }

    /**
     * 返回当前的url
     *
     * @return 当前的BaseUrl
     */
    public static String getBaseUrl() {
        return currentBaseUrl;
    }

    /**
     * 检查当前BaseUrl是否为自定义输入Url
     *
     * @return 如果是返回true，否则返回false
     */
    public static boolean isCustomBaseUrl() {
        // The https main host counts as custom here, since only the two http hosts are compared.
        return !getBaseUrl().equals(mainHostHttp) && !getBaseUrl().equals(backupHost);
    }

    public static boolean containsDownloadParam(String url) {
        return url.contains(downloadBookParam);
    }

    public static boolean isHttpsBaseUrl() {
        // Lowercased first, so an upper-case scheme also matches.
        return getBaseUrl().toLowerCase().startsWith("https://");
    }

    public static boolean isHttpUrl(String url) {
        // url must be non-null; only the local copy is lowercased.
        url = url.toLowerCase();
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
