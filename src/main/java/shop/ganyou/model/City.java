/*
 * A city entry inside a province's list; it adds nothing to Area's name field.
 */
package shop.ganyou.model;

public class City extends Area {
}
