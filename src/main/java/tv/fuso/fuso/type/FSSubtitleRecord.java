package tv.fuso.fuso.type;

/**
 * One subtitle line: shown from start to end (milliseconds of playback). FSSubtitle fills the
 * fields directly.
 */
public class FSSubtitleRecord {
    int start = 0;
    int end = 0;
    String text = null;

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public String getText() { return text; }
}
