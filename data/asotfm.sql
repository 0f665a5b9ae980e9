-- The app's bundled database (src/main/assets/asotfm.db.part1 + .part2), built by data/build-db.sh.
-- Schema from the app's queries and row readers; the data set is invented (made-up artists,
-- tracks, labels, cities and venues). Dates: episodeDate "yyyy-MM-dd HH:mm:ss", event date "yyyy-MM-dd".
-- Episode pk 1044 is episode 550 and pk 1094 is episode 600 (the 550/600 screens name these pks).
PRAGMA page_size = 1024;
PRAGMA user_version = 52;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- scID: SoundCloud track id of the episode's stream, '' when it has none
CREATE TABLE ASOTEpisodes (pk INTEGER PRIMARY KEY, episodeNumber INTEGER NOT NULL, episodeDate TEXT NOT NULL, scID TEXT NOT NULL DEFAULT '');
CREATE TABLE ASOTArtists (pk INTEGER PRIMARY KEY, artistName TEXT NOT NULL);
CREATE TABLE ASOTLabels (pk INTEGER PRIMARY KEY, label TEXT NOT NULL);
-- sort: position in the episode; trackOfTheWeek / trackClassic: 1 or 0
CREATE TABLE ASOTEpisodeTracks (pk INTEGER PRIMARY KEY, episodeIndex INTEGER NOT NULL, artistIndex INTEGER NOT NULL, labelIndex INTEGER NOT NULL,
	trackName TEXT NOT NULL, sort INTEGER NOT NULL, trackOfTheWeek INTEGER NOT NULL DEFAULT 0, trackClassic INTEGER NOT NULL DEFAULT 0);
-- events of the 550 and 600 tours; website without "http://"
CREATE TABLE ASOTEvents (pk INTEGER PRIMARY KEY, episode INTEGER NOT NULL, city TEXT NOT NULL, country TEXT NOT NULL, date TEXT NOT NULL,
	venue TEXT, website TEXT, time TEXT);
-- state: blue, green, yellow, red or pink; the Beatport id is the URL's last path segment
CREATE TABLE ASOT550Artists (pk INTEGER PRIMARY KEY, artistName TEXT NOT NULL, state TEXT, beatportURL TEXT);
-- streamURLs: comma-separated SoundCloud track ids (":server:key" for zippyshare), '' when not playable
CREATE TABLE ASOTSets (pk INTEGER PRIMARY KEY, episodeIndex INTEGER NOT NULL, eventIndex INTEGER NOT NULL, artist550Index INTEGER NOT NULL,
	time TEXT, streamURLs TEXT NOT NULL DEFAULT '');
-- handle: Twitter handle of the city's campaign
CREATE TABLE ASOT600Campaigns (pk INTEGER PRIMARY KEY, location TEXT NOT NULL, handle TEXT NOT NULL);

INSERT INTO ASOTEpisodes VALUES (1, 0, '2001-05-18 20:00:00', '');
INSERT INTO ASOTEpisodes VALUES (1044, 550, '2012-03-01 20:00:00', '');
INSERT INTO ASOTEpisodes VALUES (1084, 590, '2012-12-06 20:00:00', '');
INSERT INTO ASOTEpisodes VALUES (1085, 591, '2012-12-13 20:00:00', '');
INSERT INTO ASOTEpisodes VALUES (1086, 592, '2012-12-20 20:00:00', '');
INSERT INTO ASOTEpisodes VALUES (1087, 593, '2012-12-27 20:00:00', '81000593');
INSERT INTO ASOTEpisodes VALUES (1092, 598, '2013-01-31 20:00:00', '81000598');
INSERT INTO ASOTEpisodes VALUES (1093, 599, '2013-02-07 20:00:00', '81000599');
INSERT INTO ASOTEpisodes VALUES (1094, 600, '2013-02-14 20:00:00', '81000600');

INSERT INTO ASOTArtists VALUES (1, 'Aurel Vane');
INSERT INTO ASOTArtists VALUES (2, 'Mira Solen');
INSERT INTO ASOTArtists VALUES (3, 'Kestrel Drift');
INSERT INTO ASOTArtists VALUES (4, 'Orin Halvard');
INSERT INTO ASOTArtists VALUES (5, 'Talvi & Brook');
INSERT INTO ASOTArtists VALUES (6, 'Nessa Quill');
INSERT INTO ASOTArtists VALUES (7, 'Corvin Lume');
INSERT INTO ASOTArtists VALUES (8, 'Ambrel Tide');
INSERT INTO ASOTArtists VALUES (9, 'Juno Farrow feat. Elsie Wren');
INSERT INTO ASOTArtists VALUES (10, 'Harbour Nocturne');
INSERT INTO ASOTArtists VALUES (11, 'Ilya Tornqvist');
INSERT INTO ASOTArtists VALUES (12, 'Veldt Signal');

INSERT INTO ASOTLabels VALUES (1, 'Lanternfall Records');
INSERT INTO ASOTLabels VALUES (2, 'Northglass Audio');
INSERT INTO ASOTLabels VALUES (3, 'Eddyline Music');
INSERT INTO ASOTLabels VALUES (4, 'Tessel Recordings');
INSERT INTO ASOTLabels VALUES (5, 'Bluefern White');

-- pk, episodeIndex, artistIndex, labelIndex, trackName, sort, trackOfTheWeek, trackClassic
INSERT INTO ASOTEpisodeTracks VALUES (1, 1, 4, 3, 'First Light Over Water', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (2, 1, 10, 3, 'Paper Lanterns', 2, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (3, 1, 8, 1, 'Undertow (Original Mix)', 3, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (4, 1044, 1, 1, 'Skyline Thread', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (5, 1044, 2, 2, 'Glass Horizon', 2, 1, 0);
INSERT INTO ASOTEpisodeTracks VALUES (6, 1044, 4, 3, 'First Light Over Water (Revisited)', 3, 0, 1);
INSERT INTO ASOTEpisodeTracks VALUES (7, 1044, 3, 4, 'Tidal Arc', 4, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (8, 1084, 6, 2, 'Silver Cartography', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (9, 1084, 5, 5, 'Lowland Pulse', 2, 1, 0);
INSERT INTO ASOTEpisodeTracks VALUES (10, 1084, 7, 1, 'Nine Bells', 3, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (11, 1085, 9, 4, 'Echoes Of Amber', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (12, 1085, 12, 2, 'Signal Fires', 2, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (13, 1085, 10, 3, 'Paper Lanterns (Dawn Reprise)', 3, 0, 1);
INSERT INTO ASOTEpisodeTracks VALUES (14, 1086, 2, 2, 'Glass Horizon', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (15, 1086, 5, 5, 'Lowland Pulse', 2, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (16, 1086, 11, 1, 'Cold Meridian', 3, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (17, 1086, 1, 4, 'Skyline Thread', 4, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (18, 1087, 3, 4, 'Tidal Arc (Year Mix Edit)', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (19, 1087, 6, 2, 'Silver Cartography', 2, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (20, 1087, 8, 1, 'Undertow (Original Mix)', 3, 0, 1);
INSERT INTO ASOTEpisodeTracks VALUES (21, 1092, 7, 5, 'Quiet Engines', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (22, 1092, 12, 3, 'Northbound', 2, 1, 0);
INSERT INTO ASOTEpisodeTracks VALUES (23, 1092, 9, 4, 'Lamplight', 3, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (24, 1093, 11, 1, 'Winter Orchard', 1, 1, 0);
INSERT INTO ASOTEpisodeTracks VALUES (25, 1093, 1, 2, 'Bright Ember', 2, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (26, 1093, 4, 3, 'Vesper', 3, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (27, 1094, 2, 2, 'Six Hundred Suns', 1, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (28, 1094, 3, 5, 'Crosswind', 2, 1, 0);
INSERT INTO ASOTEpisodeTracks VALUES (29, 1094, 6, 4, 'Northbound (Quill Remix)', 3, 0, 0);
INSERT INTO ASOTEpisodeTracks VALUES (30, 1094, 4, 3, 'First Light Over Water', 4, 0, 1);

-- 550 tour (dates around 2012-03-01), 600 tour (around 2013-02-14); "Reykjanor, Iceland" has no flag
INSERT INTO ASOTEvents VALUES (1, 550, 'Port Aldwyn', 'UK', '2012-02-25', 'Harbour Hall', 'www.example.org/asot550/port-aldwyn', '21:00 - 05:00');
INSERT INTO ASOTEvents VALUES (2, 550, 'Veltmar', 'The Netherlands', '2012-03-01', 'Tulip Dome', 'www.example.org/asot550/veltmar', '20:00 - 04:00');
INSERT INTO ASOTEvents VALUES (3, 550, 'Sorovka', 'Russia', '2012-03-03', 'Sorovka Arena', 'www.example.org/asot550/sorovka', '22:00 - 06:00');
INSERT INTO ASOTEvents VALUES (4, 550, 'Kalmir', 'Ukraine', '2012-03-10', 'Kalmir Expo Centre', 'www.example.org/asot550/kalmir', '22:00 - 06:00');
INSERT INTO ASOTEvents VALUES (5, 550, 'Brenton Falls', 'United States', '2012-03-24', 'Falls Pavilion', 'www.example.org/asot550/brenton-falls', '19:00 - 03:00');
INSERT INTO ASOTEvents VALUES (6, 600, 'Selvar', 'Malaysia', '2013-02-09', 'Selvar Garden Stage', 'www.example.org/asot600/selvar', '20:00 - 04:00');
INSERT INTO ASOTEvents VALUES (7, 600, 'Cedra', 'Lebanon', '2013-02-14', 'Cedra Waterfront', 'www.example.org/asot600/cedra', '21:00 - 05:00');
INSERT INTO ASOTEvents VALUES (8, 600, 'Porto Lume', 'Brazil', '2013-02-16', 'Lume Arena', 'www.example.org/asot600/porto-lume', '22:00 - 06:00');
INSERT INTO ASOTEvents VALUES (9, 600, 'Reykjanor', 'Iceland', '2013-02-23', 'Glacier Hall', 'www.example.org/asot600/reykjanor', '21:00 - 03:00');

INSERT INTO ASOT550Artists VALUES (1, 'Aurel Vane', 'red', 'http://www.beatport.com/artist/aurel-vane/900001');
INSERT INTO ASOT550Artists VALUES (2, 'Mira Solen', 'blue', 'http://www.beatport.com/artist/mira-solen/900002');
INSERT INTO ASOT550Artists VALUES (3, 'Kestrel Drift', 'green', 'http://www.beatport.com/artist/kestrel-drift/900003');
INSERT INTO ASOT550Artists VALUES (4, 'Nessa Quill', 'yellow', 'http://www.beatport.com/artist/nessa-quill/900004');
INSERT INTO ASOT550Artists VALUES (5, 'Corvin Lume', 'pink', 'http://www.beatport.com/artist/corvin-lume/900005');
INSERT INTO ASOT550Artists VALUES (6, 'Veldt Signal', 'blue', '');
INSERT INTO ASOT550Artists VALUES (7, 'Ilya Tornqvist', 'green', 'http://www.beatport.com/artist/ilya-tornqvist/900007');

-- pk, episodeIndex, eventIndex, artist550Index, time, streamURLs
INSERT INTO ASOTSets VALUES (1, 1044, 1, 1, '23:00 - 00:30', '82000001');
INSERT INTO ASOTSets VALUES (2, 1044, 1, 2, '00:30 - 02:00', '82000002,82000012');
INSERT INTO ASOTSets VALUES (3, 1044, 2, 3, '22:00 - 23:30', '82000003');
INSERT INTO ASOTSets VALUES (4, 1044, 2, 4, '23:30 - 01:00', '');
INSERT INTO ASOTSets VALUES (5, 1044, 3, 5, '00:00 - 01:30', '82000005');
INSERT INTO ASOTSets VALUES (6, 1044, 4, 1, '01:00 - 02:30', '82000006');
INSERT INTO ASOTSets VALUES (7, 1044, 5, 6, '21:00 - 22:30', '');
INSERT INTO ASOTSets VALUES (8, 1094, 6, 7, '23:00 - 00:30', '82000008');
INSERT INTO ASOTSets VALUES (9, 1094, 7, 2, '00:30 - 02:00', '82000009');
INSERT INTO ASOTSets VALUES (10, 1094, 8, 3, '01:00 - 02:30', '82000010');

INSERT INTO ASOT600Campaigns VALUES (1, 'Selvar', 'asot600_selvar');
INSERT INTO ASOT600Campaigns VALUES (2, 'Cedra', 'asot600_cedra');
INSERT INTO ASOT600Campaigns VALUES (3, 'Porto Lume', 'asot600_portolume');
INSERT INTO ASOT600Campaigns VALUES (4, 'Reykjanor', 'asot600_reykjanor');
