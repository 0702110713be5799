/*
 * Checks MenuView's static text helpers. wrap splits text into lines no wider than a pixel width
 * for a Font, and setArea, setText, scroll and isAtEnd page the wrapped text through a box. Each
 * test constructs a Driver and discards it before using MenuView.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * The text box's word wrap and paging.
 */
public class MenuViewTest {
    @Test
    public void wrapBreaksAtTheWidthAtNewlinesAndCutsLongWords() {
        new Driver();
        Font font = MenuView.FONT;
        int width = font.stringWidth("aaaa bbbb");
        // The width is exactly that of "aaaa bbbb", so that line fits and "cc" moves to the next
        // one.
        assertArrayEquals(new String[]{"aaaa bbbb", "cc"}, MenuView.wrap("aaaa bbbb cc", width, font));
        // A newline breaks even where "aa bb" would fit.
        assertArrayEquals(new String[]{"aa", "bb"}, MenuView.wrap("aa\nbb", width, font));
        // A 25-letter word has no space to break at, so it is cut until every piece fits.
        for (String line : MenuView.wrap("aaaaaaaaaaaaaaaaaaaaaaaaa", width, font)) {
            assertTrue(font.stringWidth(line) <= width);
        }
    }

    @Test
    public void scrollPagesWithinTheTextAndIsAtEndOnTheLastPage() {
        new Driver();
        int lineHeight = MenuView.FONT.getHeight();
        // Two lines plus 8 pixels, so a page shows two of the five lines.
        MenuView.setArea(0, 0, 200, 2 * lineHeight + 8, 0, 1, new int[]{0xffffff, -1, -1});
        MenuView.setText("one\ntwo\nthree\nfour\nfive");
        assertFalse(MenuView.isAtEnd());
        // Paging moves the top from "one" to "three" to "five", and extra scrolls at either end
        // change nothing, so one forward after three back is the middle page again.
        MenuView.scroll(1);
        assertFalse(MenuView.isAtEnd());
        MenuView.scroll(1);
        MenuView.scroll(1);
        assertTrue(MenuView.isAtEnd());
        MenuView.scroll(-1);
        MenuView.scroll(-1);
        MenuView.scroll(-1);
        MenuView.scroll(1);
        assertFalse(MenuView.isAtEnd());
        MenuView.scroll(1);
        assertTrue(MenuView.isAtEnd());
    }
}
