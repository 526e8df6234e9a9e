// Stand-in for the Google IAB helper's Inventory (not the real helper): nothing is ever owned.
package google.billing.util;

public class Inventory {
	public boolean hasPurchase(String sku) { return false; }
	public Purchase getPurchase(String sku) { return null; }
}
