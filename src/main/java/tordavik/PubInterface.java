/*
 * Callback that hands over a byte buffer tagged with an integer id.
 */
package tordavik;

public interface PubInterface {
	void transport(int id,byte[] buffer);
}
