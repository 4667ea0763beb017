-- Stands in for the hotel emulator's database: only the tables and columns that the plug-in and the
-- stand-in emulator of stubs/ read or alter, with three users (alice, bob, carol) for the README.
CREATE TABLE IF NOT EXISTS `users` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `username` VARCHAR(25) NOT NULL UNIQUE,
    `look` VARCHAR(256) NOT NULL DEFAULT '',
    `rank` INT NOT NULL DEFAULT 1
);
CREATE TABLE IF NOT EXISTS `users_settings` (`user_id` INT NOT NULL PRIMARY KEY);
CREATE TABLE IF NOT EXISTS `users_ignored` (`user_id` INT NOT NULL, `target_id` INT NOT NULL, PRIMARY KEY (`user_id`, `target_id`));
CREATE TABLE IF NOT EXISTS `messenger_friendships` (`user_one_id` INT NOT NULL, `user_two_id` INT NOT NULL, PRIMARY KEY (`user_one_id`, `user_two_id`));
-- A row per rank; the plug-in adds a column per permission, '1' granted.
CREATE TABLE IF NOT EXISTS `permissions` (`id` INT NOT NULL PRIMARY KEY, `rank_name` VARCHAR(25) NOT NULL);
CREATE TABLE IF NOT EXISTS `emulator_texts` (`key` VARCHAR(64) NOT NULL PRIMARY KEY, `value` VARCHAR(512) NOT NULL);

INSERT IGNORE INTO `permissions` (`id`, `rank_name`) VALUES (1, 'User'), (2, 'VIP');
INSERT IGNORE INTO `users` (`id`, `username`, `look`, `rank`) VALUES
    (1, 'alice', 'hd-600-1.hr-515-33.ch-635-70', 2),
    (2, 'bob', 'hd-180-1.hr-828-61.ch-210-66', 1),
    (3, 'carol', 'hd-605-2.hr-890-45.ch-660-82', 1);
INSERT IGNORE INTO `users_settings` (`user_id`) VALUES (1), (2), (3);
INSERT IGNORE INTO `messenger_friendships` (`user_one_id`, `user_two_id`) VALUES (1, 2), (2, 1), (1, 3), (3, 1);
