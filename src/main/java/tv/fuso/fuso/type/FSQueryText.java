/*
 * Holds one query text, which stays empty unless the constructor sets it.
 */
package tv.fuso.fuso.type;

public class FSQueryText
{
	String text = "";
	
	public FSQueryText(){}
	
	public FSQueryText(String tText)
	{
		this.text = tText;
	}
	
}
