-- Stand-in for the app's offline database main.sqlite (stubs/, see README): places of central Paris, built by stubs/server/stubserver/OfflineDatabase.java.
CREATE TABLE version (version INTEGER, build_date INTEGER);
INSERT INTO version VALUES (10, 1733011200);

CREATE TABLE map_list_first (id INTEGER PRIMARY KEY, map_id INTEGER, map_name_en TEXT, map_name_de TEXT,
    map_name_es TEXT, map_name_fr TEXT, map_name_it TEXT, map_name_ja TEXT, map_name_ko TEXT, map_name_pt TEXT,
    map_name_ru TEXT, map_name_zh TEXT);
INSERT INTO map_list_first (map_id, map_name_en, map_name_fr, map_name_ru) VALUES
    (1, 'Sights', 'Curiosités', 'Достопримечательности'),
    (2, 'Museums', 'Musées', 'Музеи');

CREATE TABLE map_list (id INTEGER PRIMARY KEY AUTOINCREMENT, map_id INTEGER, map_id_first INTEGER, map_name TEXT,
    map_icon TEXT, map_name_en TEXT, map_name_de TEXT, map_name_es TEXT, map_name_fr TEXT, map_name_it TEXT,
    map_name_ja TEXT, map_name_ko TEXT, map_name_pt TEXT, map_name_ru TEXT, map_name_zh TEXT);
INSERT INTO map_list (map_id, map_id_first, map_name, map_icon, map_name_en, map_name_fr, map_name_ru) VALUES
    (11, 1, 'Churches', '', 'Churches', 'Églises', 'Церкви'),
    (12, 1, 'Monuments', '', 'Monuments', 'Monuments', 'Памятники'),
    (13, 1, 'Squares', '', 'Squares', 'Places', 'Площади'),
    (21, 2, 'Art museums', '', 'Art museums', 'Musées d''art', 'Художественные музеи'),
    (22, 2, 'History museums', '', 'History museums', 'Musées d''histoire', 'Исторические музеи');

CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL ,
    latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT,
    map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country , city , address, gallery,
    gallery_author TEXT, author TEXT, updated BOOL, ratingPlus INTEGER, lang TEXT);
INSERT INTO markers (server_id, name, latitude, longitude, map_id, map_name, description, icon_url, favorite,
    user_point, ratingPlus, lang) VALUES
    (1001, 'Louvre Museum', 48.8606, 2.3376, 21, 'Art museums', 'The largest art museum in the world, in the former royal palace.', '', 0, 0, 128, 'en'),
    (1002, 'Notre-Dame Cathedral', 48.8530, 2.3499, 11, 'Churches', 'The Gothic cathedral on the Île de la Cité.', '', 0, 0, 97, 'en'),
    (1003, 'Hotel de Ville', 48.8566, 2.3522, 12, 'Monuments', 'The city hall of Paris, rebuilt in the Renaissance style after 1871.', '', 0, 0, 64, 'en'),
    (1004, 'Sainte-Chapelle', 48.8554, 2.3450, 11, 'Churches', 'A royal chapel famous for its stained glass windows.', '', 0, 0, 88, 'en'),
    (1005, 'Pantheon', 48.8462, 2.3464, 12, 'Monuments', 'The neoclassical mausoleum of great French citizens.', '', 0, 0, 75, 'en'),
    (1006, 'Centre Pompidou', 48.8606, 2.3522, 21, 'Art museums', 'The national museum of modern art in a building of exposed pipes.', '', 0, 0, 81, 'en'),
    (1007, 'Cluny Museum', 48.8505, 2.3440, 22, 'History museums', 'The national museum of the Middle Ages in a medieval mansion.', '', 0, 0, 52, 'en'),
    (1008, 'Place des Vosges', 48.8556, 2.3655, 13, 'Squares', 'The oldest planned square of Paris, lined with red brick houses.', '', 0, 0, 70, 'en'),
    (1009, 'Picasso Museum', 48.8598, 2.3624, 21, 'Art museums', 'A museum of the works of Pablo Picasso in the Hôtel Salé.', '', 0, 0, 66, 'en'),
    (1010, 'Carnavalet Museum', 48.8575, 2.3625, 22, 'History museums', 'The museum of the history of Paris in two Marais mansions.', '', 0, 0, 58, 'en');

CREATE VIRTUAL TABLE markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL,
    server_id INTEGER, tokenize=unicode61);
INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers;

CREATE TABLE addr_search (id INTEGER PRIMARY KEY, address TEXT, latitude FLOAT, longitude FLOAT);
INSERT INTO addr_search (address, latitude, longitude) VALUES
    ('2 Rue du Louvre, 75001 Paris', 48.8610, 2.3405),
    ('10 Quai du Louvre, 75001 Paris', 48.8592, 2.3418),
    ('120 Rue de Rivoli, 75001 Paris', 48.8595, 2.3445),
    ('6 Parvis Notre-Dame, 75004 Paris', 48.8533, 2.3488),
    ('8 Rue de Sévigné, 75004 Paris', 48.8560, 2.3628),
    ('12 Boulevard Saint-Michel, 75006 Paris', 48.8522, 2.3437),
    ('5 Rue Soufflot, 75005 Paris', 48.8465, 2.3435),
    ('3 Place des Vosges, 75004 Paris', 48.8553, 2.3652);

CREATE VIRTUAL TABLE addr_search_virtual USING fts4 (address, latitude, longitude, tokenize=unicode61);
INSERT INTO addr_search_virtual (address, latitude, longitude) SELECT address, latitude, longitude FROM addr_search;

CREATE TABLE author (id INTEGER PRIMARY KEY AUTOINCREMENT, authorId, author, authorUrl, license);
INSERT INTO author (authorId, author, authorUrl, license) VALUES
    (1, 'OpenStreetMap contributors', 'https://www.openstreetmap.org/copyright', 'ODbL'),
    (2, 'Wikimedia Commons', 'https://commons.wikimedia.org', 'CC BY-SA 4.0');

CREATE TABLE region (id TEXT, name TEXT, coordinate_1 REAL, coordinate_2 REAL, coordinate_3 REAL, coordinate_4 REAL);
INSERT INTO region VALUES
    ('719', 'Paris', 2.2, 48.8, 2.5, 48.9),
    ('720', 'Lyon', 4.7, 45.7, 4.95, 45.85),
    ('721', 'Marseille', 5.3, 43.2, 5.5, 43.4);

CREATE TABLE marker_text (server_id INTEGER, lang TEXT, title TEXT, type TEXT, text TEXT, access TEXT);
INSERT INTO marker_text VALUES
    (1001, 'en', 'Louvre Museum', 'Art museums', 'The Louvre holds about 35,000 works on show, among them the Mona Lisa. The glass pyramid in its main courtyard is the entrance.', 'free'),
    (1001, 'fr', 'Musée du Louvre', 'Musées d''art', 'Le Louvre expose environ 35 000 œuvres, dont la Joconde. La pyramide de verre de la cour principale en est l''entrée.', 'free'),
    (1002, 'en', 'Notre-Dame Cathedral', 'Churches', 'Notre-Dame was built from 1163 on the Île de la Cité. It reopened in December 2024 after the fire of 2019.', 'free'),
    (1002, 'fr', 'Cathédrale Notre-Dame', 'Églises', 'Notre-Dame fut bâtie à partir de 1163 sur l''île de la Cité. Elle a rouvert en décembre 2024 après l''incendie de 2019.', 'free'),
    (1003, 'en', 'Hotel de Ville', 'Monuments', 'The Hotel de Ville has housed the city government since 1357. The present building dates from the late 19th century.', 'free'),
    (1004, 'en', 'Sainte-Chapelle', 'Churches', 'Louis IX built the Sainte-Chapelle to keep the relics of the Passion. Its upper chapel is walled with 15 tall stained glass windows.', 'free'),
    (1005, 'en', 'Pantheon', 'Monuments', 'The Pantheon was first built as a church for Saint Genevieve. Voltaire, Rousseau, Victor Hugo and Marie Curie rest in its crypt.', 'pro'),
    (1006, 'en', 'Centre Pompidou', 'Art museums', 'The Centre Pompidou opened in 1977. Its pipes and escalators are on the outside of the building.', 'free'),
    (1007, 'en', 'Cluny Museum', 'History museums', 'The museum stands beside Roman baths of the third century. It shows the tapestries of the Lady and the Unicorn.', 'free'),
    (1008, 'en', 'Place des Vosges', 'Squares', 'Henri IV had the square laid out in 1605. Victor Hugo lived at number 6, now a museum.', 'free'),
    (1009, 'en', 'Picasso Museum', 'Art museums', 'The museum holds more than 5,000 works by Picasso. It occupies a 17th century mansion in the Marais.', 'pro'),
    (1010, 'en', 'Carnavalet Museum', 'History museums', 'Carnavalet tells the history of Paris from prehistory to today. Entry to its permanent collections is free.', 'free');
