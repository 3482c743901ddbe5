/*
 * One banner or advert file entry, shaped like a row of the banner and advert tables.
 */
package cylabex.database;

public class BannerBean {

    public String ClickToUrl;

    public String FileHashCode;

    public String FileName;

    public String FileUrl;

    public int FileType;

    public int Down;

    /**
     * 获取对象类型的数据
     */
    public Object[] toArray(String tenantCode) {
        // The order matches the table columns for positional inserts.
        return new Object[]{FileUrl, FileName, FileType, FileHashCode, ClickToUrl, Down, tenantCode};
    }

}
