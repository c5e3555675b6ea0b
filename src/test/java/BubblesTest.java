/*
 * Integration tests for the bubbles sketch. They seed a PostgreSQL database with one topic and
 * three comments, start the sketch in an AppletViewer window with a topic parameter, and check its
 * loaded state, mouse handling, movement, backgrounds and lookups. insertRows runs once before any
 * test, and every test that opens topic 900 relies on those rows. Because open stops the draw
 * loop, the tests set mouseX and mouseY and call draw or mousePressed themselves.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

public class BubblesTest {

	// Topic 900 with two top-level comments, one of which has a reply
	@BeforeClass
	public static void insertRows() throws Exception {
		// Clears rows left by an earlier run so the fixed ids can be inserted again; comments go
		// before their topic.
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://db.example/bubbles_db", "bubbles_user", "PASSWORD_PLACEHOLDER")) {
			run(db, "DELETE FROM comment WHERE topic = ?", 900);
			run(db, "DELETE FROM topic WHERE id = ?", 900);
			run(db, "INSERT INTO topic VALUES (?, ?)", 900, "Test topic");
			String insert = "INSERT INTO comment VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// The assertions below read these values as id, topic, commenter, text, level, parent,
			// agreeing, sentiment and rank, so 902 is a level-1 reply to 901.
			run(db, insert, 901, 900, "ann", "yes", 0, 0, true, "positive", 3f);
			run(db, insert, 902, 900, "bob", "no", 1, 901, false, "negative", 2f);
			run(db, insert, 903, 900, "cy", "maybe", 0, 0, true, "neutral", 1f);
		}
	}

	static void run(Connection db, String sql, Object... values) throws Exception {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameter indexes start at 1, hence i + 1.
			statement.setObject(i + 1, values[i]);
		}
		statement.executeUpdate();
	}

	// Starts the sketch in the applet host and waits until setup() has run and drawing has stopped
	static bubbles open(bubbles sketch, String... parameters) throws Exception {
		new AppletViewer(sketch, parameters);
		// After this the tests, not the animation thread, decide when draw runs.
		sketch.noLoop();
		int frames = -1;
		// Polls every 200 ms, at most 50 times, until frameCount is at least 1 and unchanged since
		// the last poll. Because frames starts at -1, the first check never ends the loop. For
		// example, counts 0, 1, 1 end it at the third check.
		for (int i = 0; i < 50 && (frames < 1 || frames != sketch.frameCount); i++) {
			frames = sketch.frameCount;
			Thread.sleep(200);
		}
		assertTrue(frames > 0);
		return sketch;
	}

	static bubbles open() throws Exception {
		// Topic 900 matches the rows seeded in insertRows.
		return open(new bubbles(), "topic=900");
	}

	@Test
	public void startForATopic() throws Exception {
		bubbles sketch = open();
		assertEquals("Test topic", sketch.topicName);
		assertEquals(3, sketch.circles.size());
		bubbles.Comment reply = sketch.findComment(902).comment;
		assertEquals("bob", reply.commenter);
		assertEquals("no", reply.commentText);
		assertEquals(1, reply.level);
		assertEquals(901, reply.parent);
		assertFalse(reply.agreeing);
		assertEquals("negative", reply.sentiment);
		assertEquals(2, reply.rank, 0);
		assertTrue(sketch.findComment(901).comment.agreeing);
		assertEquals(1, sketch.childrenMap.size());
		assertEquals(1, sketch.childrenMap.get(901).size());
		assertSame(sketch.findComment(902), sketch.childrenMap.get(901).get(0));
		// Without a topic parameter the sketch falls back to topic 100.
		assertEquals(100, open(new bubbles()).topic);
	}

	@Test
	public void mistakesTheCodeChecksFor() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures what the sketch prints; the finally block restores the console even when an
		// assertion fails.
		System.setOut(new PrintStream(out, true));
		try {
			assertTrue(open(new bubbles(), "topic=899").circles.isEmpty());
			assertTrue(out.toString().contains("No topic name found."));
			bubbles sketch = new bubbles();
			// A wrong password makes the connection fail, so no circles are built.
			sketch.pass = "wrong";
			assertTrue(open(sketch, "topic=900").circles.isEmpty());
			assertTrue(out.toString().contains("Could not connect to database"));
		} finally {
			System.setOut(console);
		}
	}

	@Test
	public void hoverShowsTheComment() throws Exception {
		bubbles sketch = open();
		bubbles.Circle reply = sketch.findComment(902);
		sketch.mouseX = (int) reply.x;
		sketch.mouseY = (int) reply.y;
		sketch.draw();
		// boxText is reached through reflection because the test cannot access it directly.
		Field text = bubbles.TextBox.class.getDeclaredField("boxText");
		text.setAccessible(true);
		assertEquals("bob: no", text.get(sketch.textBox));
		sketch.mouseX = (int) sketch.findComment(903).x;
		sketch.mouseY = (int) sketch.findComment(903).y;
		// After 903 is clicked, hovering over 902 no longer replaces the box text.
		sketch.mousePressed();
		sketch.draw();
		sketch.mouseX = (int) reply.x;
		sketch.mouseY = (int) reply.y;
		sketch.draw();
		assertEquals("cy: maybe", text.get(sketch.textBox));
	}

	@Test
	public void clickKeepsACommentAndItsReplies() throws Exception {
		bubbles sketch = open();
		bubbles.Circle clicked = sketch.findComment(901), other = sketch.findComment(903);
		sketch.mouseX = (int) clicked.x;
		sketch.mouseY = (int) clicked.y;
		// Clicking 901 keeps it and its reply 902 displayed and hides 903.
		sketch.mousePressed();
		assertSame(clicked, sketch.circleClicked);
		assertTrue(clicked.isDisplayed);
		assertTrue(sketch.findComment(902).isDisplayed);
		assertFalse(other.isDisplayed);
		float x = clicked.x, otherX = other.x;
		// Only displayed bubbles move on draw, so clicked moves while the hidden one stays put.
		sketch.draw();
		assertNotEquals(x, clicked.x, 0);
		assertEquals(otherX, other.x, 0);
		bubbles.Circle reply = sketch.findComment(902);
		sketch.mouseX = (int) reply.x;
		sketch.mouseY = (int) reply.y;
		sketch.mousePressed();
		assertSame(reply, sketch.circleClicked);
		assertFalse(clicked.isDisplayed);
		// A click outside every bubble clears the selection.
		sketch.mouseX = -100;
		sketch.mouseY = -100;
		sketch.mousePressed();
		assertNull(sketch.circleClicked);
	}

	@Test
	public void bubblesMoveTurnAndBounce() throws Exception {
		bubbles sketch = open();
		bubbles.Circle a = sketch.findComment(901), b = sketch.findComment(902), c = sketch.findComment(903);
		// The spot an existing bubble covers is not free for a new one.
		assertFalse(sketch.canCreateCircle(a.x, a.y, 1));

		a.x = 0;
		a.y = 0;
		a.xdirection = -1;
		a.ydirection = -1;
		// Traced from (0,0) with both directions -1, one step gives (-1,-2) and flips both
		// directions to 1.
		a.updatePos();
		assertEquals(-1, a.x, 0);
		assertEquals(-2, a.y, 0);
		assertEquals(1, a.xdirection);
		assertEquals(1, a.ydirection);

		// a and b sit 10 apart and both turn on draw, while c, far away, keeps its direction.
		a.x = 300; b.x = 310; c.x = 700;
		a.y = b.y = c.y = 300;
		a.xdirection = b.xdirection = c.xdirection = 1;
		sketch.draw();
		assertEquals(-1, a.xdirection);
		assertEquals(-1, b.xdirection);
		assertEquals(1, c.xdirection);
	}

	@Test
	public void presetBackgrounds() throws Exception {
		bubbles sketch = open();
		sketch.drawGreenRedBackground();
		// Samples pixels near the left and right edges to tell the presets apart.
		assertEquals(sketch.color(0, 255, 0), sketch.get(10, 300));
		assertEquals(sketch.color(255, 0, 0), sketch.get(890, 300));
		sketch.drawBubblesBackground();
		assertEquals(sketch.color(255), sketch.get(450, 300));
		sketch.drawItalianBackground();
		assertEquals(sketch.color(0, 255, 0), sketch.get(0, 300));
		assertEquals(sketch.color(255, 0, 0), sketch.get(899, 300));
	}

	@Test
	public void lookups() throws Exception {
		bubbles sketch = open();
		assertEquals(903, sketch.findComment(903).comment.id);
		assertNull(sketch.findComment(904));
		assertTrue(sketch.isGreen(10, 0));
		assertFalse(sketch.isGreen(890, 0));
	}
}
