package shop.ganyou.model;

/**
 * An entry of assets/region.json; n is its name.
 */
public class Area {
    private String n;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }
}
