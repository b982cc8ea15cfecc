/*
 * Holds artist, song and album query strings; the no-argument constructor leaves each one empty.
 */
package tv.fuso.fuso.type;

public class FSQueryAudio
{
	String artist = "";
	String song = "";
	String album = "";
	
	public FSQueryAudio(){}
	
	public FSQueryAudio(String tArtist, String tSong, String tAlbum)
	{
		this.artist = tArtist;
		this.song = tSong;
		this.album = tAlbum;
	}
	
	
}
