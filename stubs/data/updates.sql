INSERT INTO ASOTEpisodes (pk, episodeNumber, episodeDate, scID) VALUES (1095, 601, '2013-02-21 20:00:00', '81000601');
INSERT INTO ASOTArtists (pk, artistName) VALUES (13, 'Sable Orchard');
INSERT INTO ASOTLabels (pk, label) VALUES (6, 'Quarry Lane Records');
INSERT INTO ASOTEpisodeTracks (pk, episodeIndex, artistIndex, labelIndex, trackName, sort, trackOfTheWeek, trackClassic) VALUES (31, 1095, 13, 6, 'Morning Static', 1, 1, 0);
INSERT INTO ASOTEpisodeTracks (pk, episodeIndex, artistIndex, labelIndex, trackName, sort, trackOfTheWeek, trackClassic) VALUES (32, 1095, 7, 2, 'Low Orbit', 2, 0, 0);
INSERT INTO ASOTEpisodeTracks (pk, episodeIndex, artistIndex, labelIndex, trackName, sort, trackOfTheWeek, trackClassic) VALUES (33, 1095, 10, 3, 'Paper Lanterns', 3, 0, 1);
INSERT INTO ASOTSets (pk, episodeIndex, eventIndex, artist550Index, time, streamURLs) VALUES (11, 1094, 9, 5, '23:00 - 00:30', '82000011');
