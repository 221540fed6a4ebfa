-- Templates and their groups. DatabaseHelper.runScript runs one statement per line ending with a semicolon
-- groups: read by position (SELECT *): _id, name, _order, is_pro, new_count
DROP TABLE IF EXISTS groups;
CREATE TABLE groups (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, _order INTEGER, is_pro INTEGER DEFAULT 0, new_count INTEGER DEFAULT 0);
DROP TABLE IF EXISTS templates;
CREATE TABLE templates (_id INTEGER PRIMARY KEY, title TEXT NOT NULL, group_id INTEGER, order_number INTEGER, popular_pos INTEGER DEFAULT 0, max_photos INTEGER DEFAULT 1, face_detection INTEGER DEFAULT 0, is_new INTEGER DEFAULT 0, is_animated INTEGER DEFAULT 0, has_text INTEGER DEFAULT 0, aspects TEXT, is_pro INTEGER DEFAULT 0);
-- group ids 1..N match R.array.group_names (index _id-1)
INSERT INTO groups (_id, name, _order) VALUES (1, 'art', 1);
INSERT INTO groups (_id, name, _order) VALUES (2, 'filters', 2);
INSERT INTO groups (_id, name, _order) VALUES (3, 'collages', 3);
INSERT INTO groups (_id, name, _order) VALUES (4, 'animations', 4);
INSERT INTO groups (_id, name, _order) VALUES (5, 'text', 5);
INSERT INTO groups (_id, name, _order) VALUES (6, 'caricatures', 6);
-- title is the template name the processing server knows; ids from 100000 are caricatures (kind = id - 100000)
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (101, 'sketch', 1, 1, 1, 1, 0, 1, 0, 0, '0.75,1,1.333');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (102, 'posterize', 1, 2, 0, 1, 0, 0, 0, 0, '1');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (201, 'sepia', 2, 1, 2, 1, 0, 0, 0, 0, '');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (202, 'negative', 2, 2, 0, 1, 0, 1, 0, 0, '');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (203, 'grayscale', 2, 3, 3, 1, 0, 0, 0, 0, '0.75,1.333');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (301, 'collage_grid', 3, 1, 0, 4, 0, 1, 0, 0, '1');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (401, 'animated_glow', 4, 1, 4, 1, 0, 0, 1, 1, '1');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (501, 'text_caption', 5, 1, 0, 1, 0, 0, 0, 1, '');
INSERT INTO templates (_id, title, group_id, order_number, popular_pos, max_photos, face_detection, is_new, is_animated, has_text, aspects) VALUES (100001, 'caricature', 6, 1, 5, 1, 1, 0, 0, 0, '0.75');
UPDATE groups SET new_count = (SELECT count(*) FROM templates WHERE templates.group_id = groups._id AND templates.is_new = 1);
