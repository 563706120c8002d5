-- The CSS completion database (var/index/web/css.index): android-build.sh runs this script into
-- an SQLite file of that name inside data.zip. Colours are AARRGGBB hex text.
CREATE TABLE at_rules (name TEXT NOT NULL, desc TEXT NOT NULL);
CREATE TABLE colors (name TEXT NOT NULL, value TEXT NOT NULL);
CREATE TABLE properties (name TEXT NOT NULL, desc TEXT NOT NULL);
CREATE TABLE pseudo_classes (name TEXT NOT NULL, desc TEXT NOT NULL);
CREATE TABLE pseudo_elements (name TEXT NOT NULL, desc TEXT NOT NULL);
CREATE TABLE 'values' (name TEXT NOT NULL, desc TEXT NOT NULL, property TEXT NOT NULL);

INSERT INTO at_rules VALUES
 ('@charset', 'The character encoding of the style sheet'),
 ('@font-face', 'A font to download and use'),
 ('@import', 'Includes another style sheet'),
 ('@keyframes', 'The steps of an animation'),
 ('@media', 'Rules for the media that match a query'),
 ('@supports', 'Rules for browsers that support a feature');

INSERT INTO colors VALUES
 ('black', 'FF000000'), ('blue', 'FF0000FF'), ('gray', 'FF808080'), ('green', 'FF008000'),
 ('orange', 'FFFFA500'), ('purple', 'FF800080'), ('red', 'FFFF0000'), ('white', 'FFFFFFFF'),
 ('yellow', 'FFFFFF00');

INSERT INTO properties VALUES
 ('background-color', 'The colour behind the content'),
 ('border', 'Width, style and colour of the border'),
 ('color', 'The colour of the text'),
 ('display', 'How the element is laid out'),
 ('font-size', 'The size of the font'),
 ('font-weight', 'How bold the font is'),
 ('height', 'The height of the content box'),
 ('margin', 'The space outside the border'),
 ('padding', 'The space inside the border'),
 ('position', 'How the element is placed'),
 ('text-align', 'Horizontal alignment of the text'),
 ('width', 'The width of the content box');

INSERT INTO 'values' VALUES
 ('block', 'Starts on a new line and fills the width', 'display'),
 ('flex', 'A block laid out as a flexible box', 'display'),
 ('grid', 'A block laid out as a grid', 'display'),
 ('inline', 'Flows with the text', 'display'),
 ('none', 'Not shown', 'display'),
 ('bold', 'Bold text', 'font-weight'),
 ('normal', 'Normal text', 'font-weight'),
 ('absolute', 'Placed against the nearest positioned ancestor', 'position'),
 ('fixed', 'Placed against the viewport', 'position'),
 ('relative', 'Moved from its normal place', 'position'),
 ('static', 'In the normal flow', 'position'),
 ('center', 'Centred', 'text-align'),
 ('justify', 'Stretched to both edges', 'text-align'),
 ('left', 'Against the left edge', 'text-align'),
 ('right', 'Against the right edge', 'text-align');

INSERT INTO pseudo_classes VALUES
 ('active', 'While the element is pressed'),
 ('first-child', 'The first child of its parent'),
 ('focus', 'While the element has the focus'),
 ('hover', 'While the pointer is over the element'),
 ('last-child', 'The last child of its parent'),
 ('visited', 'A link that was visited');

INSERT INTO pseudo_elements VALUES
 ('after', 'Generated content after the element'),
 ('before', 'Generated content before the element'),
 ('first-letter', 'The first letter of the block'),
 ('first-line', 'The first line of the block'),
 ('selection', 'The part the user selected');
