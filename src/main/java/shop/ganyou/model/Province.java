package shop.ganyou.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of assets/region.json with its cities in c.
 */
public class Province extends Area {
    // Empty rather than null when the entry has no cities.
    private List<City> c = new ArrayList<>();

    public List<City> getC() {
        return c;
    }

    public void setC(List<City> c) {
        this.c = c;
    }
}
