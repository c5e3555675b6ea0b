import de.bezier.data.sql.PostgreSQL;

import java.util.ArrayList;
import java.util.HashMap;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class bubbles extends PApplet {

	PostgreSQL pgsql;
	String host = "db.example";
	String database = "bubbles_db";
	String user = "bubbles_user";
	String pass = "PASSWORD_PLACEHOLDER";
	int topic = 100;
	String topicName = ""; // topic name
	
	ArrayList<Circle> circles = new ArrayList<Circle>();
	HashMap<Integer, ArrayList<Circle>> childrenMap = new HashMap<Integer, ArrayList<Circle>>();
	Circle circleClicked;
	
	TextBox textBox;

	PFont font = createFont("Georgia",24,true); // text font

	int BASE_RADIUS = 15;
	
	/*
	 * Sets the initial stage
	 * 
	 * @see processing.core.PApplet#setup()
	 */
	public void setup() {
		
		// Stage size
		size(900, 600);
		// Movement is a fixed step per frame, so on-screen speed follows the frame rate actually
		// reached.
		frameRate(500);
		
		// Get the parameters, keeping the default topic when the page gives none
		String topicParam = param("topic");
		if (topicParam != null) {
			topic = Integer.parseInt(topicParam);
		}

		// Create the database object
		pgsql = new PostgreSQL( this, host, database, user, pass );
				
		// Later text is drawn at 30 or 24, because drawText() and the text box set their own size.
		textFont(font, 50); // set font for whole sketch
		
		// Connect to database
		if ( !pgsql.connect()) {
            // Setup carries on after a failed connection.
            println("Could not connect to database");
        }
			
		// Draw background
		drawBackground();
		
		// Draw text
		drawText();
			
		// Retrieve the comments from the database
		getCommentsFromDB( topic );
		
		// Draw text box
		textBox = new TextBox(100, height - 200, width - 200, 100);
		
	}
	
	/*
	 * Loops indefinitely, redrawing the screen
	 * 
	 * @see processing.core.PApplet#draw()
	 */
	public void draw() {

		// Draw background
		drawBackground();
		
		// Draw text
		drawText();
		
		// Draw all the circles that need to be displayed (it depends if a comment was clicked or not)
		for (Circle circle : circles) {
			
			// Before any click every circle moves and is drawn. After a click only the clicked
			// circle and its children do, and the others stay where they stopped.
			if (circleClicked == null || circle.isDisplayed) {
				circle.updatePos();
				circle.display();
			}
		}
		
		// Draw text box
		textBox.display();
		
		// Smooth drawing
		smooth();
		
		// Check to see if the mouse is over a circle, update text box with its comment
		for (Circle c : circles) {
			// Hidden circles are skipped. There is no break, so the last matching circle in the list
			// sets the text. The text stays after the mouse leaves.
			if ((circleClicked == null || c.isDisplayed) && c.contains(mouseX, mouseY)) { // if mouse is over c
				String toDisplay = c.comment.commenter + ": " + c.comment.commentText;
				textBox.setText(toDisplay);
			}
		}
		
		// Check for collisions between circles
		checkForCollisions();
	
	}
	
	/*
	 * Hide all displayed comments that are not children of the comment that's being clicked now
	 * & show all children of the comment that is clicked now
	 */
	public void mousePressed() {		
		
		// Hide the previous comment and its children
		if (circleClicked != null)  {
			// Hiding runs first so that children shared with the new click are shown again below.
			circleClicked.isDisplayed = false;
			if (childrenMap.get(circleClicked.comment.id) != null) { // if comment clicked has children
				for (Circle child : childrenMap.get(circleClicked.comment.id)) { // hide each child circle
					child.isDisplayed = false;
				}
			}
		}
		
		// Show the new comment that was clicked and its children
		Circle newClicked = null;
		for( Circle c : circles)
		{
			// Before any click any circle under the mouse counts. After one, only the circles shown
			// until this click do. If several match, all are shown and the last becomes circleClicked.
			if ( c.contains(mouseX, mouseY) && (c.isDisplayed || circleClicked == null || c == circleClicked
					|| c.comment.parent == circleClicked.comment.id) ) { // if circle is clicked
				newClicked = c;
				// Show the comment clicked
				c.isDisplayed = true;
				if (childrenMap.get(c.comment.id) != null) { // if comment clicked has children
					for (Circle child : childrenMap.get(c.comment.id)) { // display each child circle
						child.isDisplayed = true;
					}
				}
			}
		}
		// A click on empty space leaves this null, which brings back the view of all circles.
		circleClicked = newClicked;
	}

	/*
	 * Set the background colour of the stage
	 */
	public void drawBackground() {
		background(155, 215, 213);
	}
	
	/*
	 * PRESET BACKGROUND
	 * set background to picture of bubbles
	 */
	public void drawBubblesBackground() {
		PImage bg = loadImage("underwater.jpg");
		bg.resize(width, height); // resize background to fit within the stage
		background(bg);
	}
	
	/*
	 * 
	 * draw italian flag coloured background
	 */
	public void drawItalianBackground() {

		// Draw green gradient on left side
		for (int i = 0; i < width/2; i++) {
			stroke(0, 255, 0, 400-i); 
			rect(i,0,1,height);
		}

		// Draw red gradient on right side
		for (int i = width/2; i < width ; i++) {
			stroke(255, 0, 0, 400-width+i);
			rect(i,0,1,height);
		}
	}
	
	/*
	 * 
	 * draw green on positive side, red on negative side
	 */
	public void drawGreenRedBackground() {
		noStroke();
		// Draw green on positive
		fill(0, 255, 0);
		rect(0, 0, width/2, height);
		
		// Draw red on negative
		fill(255, 0, 0);
		rect(width/2, 0, width/2, height);
	}
	
	/*
	 * draw the main topic of the comment in the background
	 * to retrieve the name it connects to the database
	 */
	private void drawText() {

		textFont(font, 30);
		
	    // Get topic name from database
	    pgsql.query("SELECT title FROM topic WHERE id = " + topic);
	    if (pgsql.next()) { // get the text 
	        topicName = pgsql.getString("title");
	    } else {
	        println("No topic name found.");
	    }
	    
		fill(0, 0, 0); // set font colour to black
		textAlign(CENTER, TOP); // center horizontally, align to the top

		text(topicName, width/2, 0); // draw topicName text in background
		
	}
	
	/*
	 * Check if a circle is colliding with another
	 */
	private void checkForCollisions() {
		
		// two circles collide we change the direction of the two circles
		// to give the illusion that the two circles bounce
		for (int i = 0; i < circles.size(); i++) {
			Circle c = circles.get(i);
			for (int j = 0; j < circles.size(); j++) {
				// After a click only the circles that are shown collide
				if (circles.get(j) != c && (circleClicked == null || c.isDisplayed && circles.get(j).isDisplayed)) {
					// Both sides are halved because ellipse() below takes r as a diameter. Each
					// pair is visited twice, once from each side, so both circles of a colliding
					// pair reverse in the same pass.
					if (circlesCollide(c.x, c.y, c.r/2, circles.get(j).x, circles.get(j).y, circles.get(j).r/2)) {
						c.reverseDirection();
					}
				}
			}
		}
	}
	
	/**
	 * Check if 2 circles are colliding
	 * @param x1 x coordinate of circle 1
	 * @param y1 y coordinate of circle 1
	 * @param r1 radius of circle 1
	 * @param x2 x coordinate of circle 2
	 * @param y2 y coordinate of circle 2
	 * @param r2 radius of circle 2
	 * @return True if the circles are colliding
	 */
	public boolean circlesCollide(float x1, float y1, float r1, float x2, float y2, float r2) {
		if (dist(x1, y1, x2, y2) < r1 + r2) {
			return true;
		}
		return false;
	}
	
	/*
	 * Retrieve the comments of a topic from the database and create a circle for each one
	 */
	private void getCommentsFromDB(int topicId) {
		pgsql.query("SELECT * FROM comment WHERE topic = " + topicId);
		while (pgsql.next()) {
			Comment comment = new Comment(pgsql.getInt("id"), pgsql.getInt("topic"), pgsql.getString("commenter"),
					pgsql.getString("text"), pgsql.getInt("level"), pgsql.getInt("parent"), pgsql.getString("agreeing"),
					pgsql.getString("sentiment"), pgsql.getFloat("rank"));
			
			// radius grows with the rank and shrinks with the number of circles already created
			float radius = BASE_RADIUS * (comment.rank + 1) / (circles.size() + 1);
			float x;
			float y;
			
			// pick random positions until one does not collide with an existing circle
			do {
				x = random(radius, width - radius);
				y = random(radius, height - radius);
			} while (!canCreateCircle(x, y, radius));
			createCircle(x, y, radius, comment);
		}
	}
	
	/**
	 * Finds the circle representing the comment with the given id
	 * @param id ID of the comment
	 * @return The circle, or null if none matches
	 */
	public Circle findComment(int id) {
		for (Circle c : circles) {
			if (c.comment.id == id) {
				return c;
			}
		}
		// Callers must handle null when no circle has this id.
		return null;
	}
	
	/*
	 * Check whether the x coordinate lies on the green (left) half of the stage
	 */
	public boolean isGreen(float x, float y) {
		// y is ignored. x equal to 0 or to width/2 counts as not green.
		if (x > 0 && x < width/2) {
			return true;
		}
		return false;
	}
	
	/*
	 * Check whether a circle can be created at the given position without colliding with another
	 */
	public boolean canCreateCircle(float x, float y, float r) {
		for (int i = 0; i < circles.size(); i++) {
			Circle c = circles.get(i);
			// Uses the full r of both circles, so a new circle is only placed where the centres
			// are at least the sum of both diameters apart, twice the gap needed for the drawn
			// circles to touch.
			if (circlesCollide(c.x, c.y, c.r, x, y, r)) {
				return false;
			}
		}
		return true;
	}
	
	/*
	 * Create a circle for a comment and add it to the stage
	 */
	public void createCircle(float x, float y, float r, Comment comment) {
		Circle c = new Circle(x, y, r, comment);
		circles.add(c);
	}
	
	/**
	 * Represents a comment in the Database
	 *
	 */
	class Comment {
		int id, topic; // id is unique, topic refers to the article
		String commenter;
		String commentText;
		int level; // increases by one through the thread to the top level (level starts at 0) 
		int parent; // __id of comment being replied to__. At top level will be 0.
		String sentiment; // "positive", "negative", or "neutral"
		float rank; // rank of the comment
		boolean agreeing = false; // boolean to see whether agreeing or disagreeing
		
		/**
		 * Constructor for a comment
		 * @param id ID of the comment
		 * @param topic Id the corresponding article the comment refers to
		 * @param commenter Commenter's name
		 * @param commentText Comment text
		 * @param level Level of the comment in the thread
		 * @param parent Id of the parent of the comment (or 0 if the comment at the top level)
		 * @param agreeing	If the comment is agreeing or disagreeing
		 * @param sentiment If the comment is "positive, "negative" or "neutral"
		 * @param rank The rank of the comment
		 */
		Comment(int id, int topic, String commenter, String commentText, int level, int parent, String agreeing, String sentiment, float rank) {
				
			this.id = id;
			this.topic = topic;
			this.commenter = commenter;
			this.commentText = commentText;
			this.level = level;			
			this.parent = parent;
			// Only the exact string "t" sets true. A null value throws a NullPointerException.
			if (agreeing.equals("t")) {
				this.agreeing = true;
			}
			this.sentiment = sentiment;
			this.rank = rank;

		}
	}
	
	// defaults
	double DEFAULT_X_SPEED = 1;
	double DEFAULT_Y_SPEED = 2;
	
	class Circle {
		float x;
		float y;
		float r;
		Comment comment;
		double xspeed;
		double yspeed;
		int xdirection; // direction left or right
		int ydirection; // direction up or down
		float transparency;
		boolean isDisplayed = false; // Whether the circle is displayed
		
		/**
		 * Class constructor for creating a circle, represents a comment.
		 * @param x X coordinate
		 * @param y Y coordinate
		 * @param r Radius
		 * @param comment Comment represented by the circle
		 */
		Circle(float x, float y, float r, Comment comment) {
			
			xspeed = DEFAULT_X_SPEED;
			yspeed = DEFAULT_Y_SPEED;
			transparency = 150;

			this.x = x;
			this.y = y;
			this.r = r;
			this.comment = comment;
			this.ydirection = randomDirection();
			this.xdirection = randomDirection();
			
			// A parent of 0 marks a top-level comment. Every other circle registers itself under
			// its parent's comment id, which is the key mousePressed() looks up.
			if (this.comment.parent != 0) {
				ArrayList<Circle> children = childrenMap.get(this.comment.parent);
				if (children == null) {
					children = new ArrayList<Circle>();
					childrenMap.put(this.comment.parent, children);
				}
				children.add(this);
			}
		}

		/**
		 * Displays the circle on screen.
		 */
		public void display() {
			fill(100, 200, 220, transparency);
			if (comment.sentiment.equals("positive")) {
				noStroke();
				fill(0, 255, 0, transparency);
			} else if (comment.sentiment.equals("negative")) {
				noStroke();
				fill(255, 0, 0, transparency);
			} else if (comment.sentiment.equals("neutral")) {
				// This writes the field, so a neutral circle stays fully transparent and shows
				// only a white outline. Any other sentiment keeps the default blue fill and
				// whatever stroke was set last.
				transparency = 0;
				stroke(255, 255, 255);
				fill(100, 200, 220, transparency);
			}
			
			ellipse( x, y, r, r ); // draw the ellipse using the current colour above this 


		}
		
		/**
		 * Gets a random direction for the circle
		 * @return Random direction
		 */
		public int randomDirection() {
			// random(-1, 1) rounds to -1 for [-1, -0.5), 0 for [-0.5, 0.5) and 1 for [0.5, 1).
			// With 0 mapped to -1, the result is -1 about three times in four.
			int direction = round(random(-1, 1)); // random between -1 and 1
			if(direction == 0) { // if it is 0, force it
				direction = -1;
			}
			return direction;
		}
		
		/**
		 * Updates the position of the circle, bouncing it off the edges of the stage
		 */
		public void updatePos() {
		
			x = (float) (x + xspeed * xdirection); // update the x pos
			y = (float) (y + yspeed * ydirection);
			
			// Both bounds allow for half the diameter
			if (x  < r/2 || x > width - r/2) { // if reached left or right
				xdirection *= -1;
			}
			
			if (y  < r/2 || y > height - r/2) { // if reached top or bottom
				ydirection *= -1;
			}
		}
		
		/**
		 * Determines whether the point x, y is within the circle
		 * @param mx X coordinate of point
		 * @param my Y coordinate of point
		 * @return True if point is in the circle
		 */
		public boolean contains(int mx, int my) {
			
			// r is the drawn diameter, so half of it is the radius
			if ( dist( x, y, mx, my ) < r/2 ) { // dist method calculates the distance between two points
				return true;
			}
			return false;
		}
		
		/**
		 * Reverses the direction of the circle (Used when two circles collide)
		 */
		public void reverseDirection() {
			xdirection *= -1;
			ydirection *= -1;
		}
	}
	
	/**
	 * Class that controls the text box
	 *
	 */
	public class TextBox {

	    float w; // width
	    float h; // height
	    float x; // x coordinate
	    float y; // y coordinate
	    
	    private String boxText = "Hover over a bubble to view the comment"; // text in the text box
	    private PFont font;  // text font of the text box


	    /*
	     * 
	     * Constructor to make a text box
	     */
	    public TextBox( float x, float y, float w, float h){

	      this.x = x;
	      this.y = y;
	      this.w = w;
	      this.h = h;
	      this.font = createFont("Georgia",100,true); 

	    }
	   
	    public void display(){ // display the box and text
			// These calls resolve to TextBox's own drawBackground() and drawText(), not the sketch
			// methods of the same name.
			drawBackground(); // draw the background
			drawText(); // draw the text
	    }	   
	    
	    /*
	     * 
	     * draw the background of the box
	     */
		public void drawBackground() { 

			smooth(); // smoothen out the edges
			noStroke(); // don't draw a line around the background
			fill(0, 90); // semi-transparent black background
			rect(x, y, w, h); // draw the rectangle

		}
		
		/*
		 * 
		 * draw the text over the box
		 */
		public void drawText() {
			textFont(font, 24); // set the text font to the specifications required
			fill(255); // set the colour for the text
			textAlign(CENTER); // align the text within the box also centered
			text(boxText, x, y, w, h); //draw the text on that position

		}
		
		/**
		 * Sets the text of the text box
		 * @param txt Text to set the box as 
		 */
		public void setText( String txt) {
			boxText = txt; // set the text in the text box
		}
		
	} 

	// Started this way the sketch has no topic parameter and shows the default topic.
	public static void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#DFDFDF", "bubbles" });
	}
}
