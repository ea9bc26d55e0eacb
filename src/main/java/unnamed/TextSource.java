/*
 * Abstract source of a title, a subtitle and a description text.
 */
package unnamed;

public abstract class TextSource {
	
	public abstract String getTitle();
	
	public abstract String getSubtitle();
	
	public abstract String getDescription();

}
