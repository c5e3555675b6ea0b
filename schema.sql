-- Tables read by the bubbles sketch
CREATE TABLE IF NOT EXISTS topic (
	id integer PRIMARY KEY,
	title text
);

CREATE TABLE IF NOT EXISTS comment (
	id integer PRIMARY KEY,
	topic integer REFERENCES topic(id),
	commenter text,
	text text,
	level integer,
	parent integer, -- id of the comment replied to, 0 at top level
	agreeing boolean,
	sentiment text, -- positive, negative or neutral
	rank real
);
