/*
 * Plain data holder with public fields only and no behaviour.
 */
package talvoto;

public class Dons {
    public Boolean status;
    public Double amount;
    public String content;
    public int errorid;
    public String error;
    public int type;
    public Boolean forced;
    public String url;
}
