-- The plug-in's own tables: import this file into the hotel's database.
CREATE TABLE IF NOT EXISTS `users_mentions` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `user1_id` INT NOT NULL,
    `user2_id` INT NOT NULL,
    `message` TEXT NOT NULL,
    `timestamp` INT NOT NULL,
    `seen` ENUM('0', '1') NOT NULL DEFAULT '0',
    `banner_type` VARCHAR(50) NOT NULL DEFAULT '',
    `banner_id` INT NOT NULL DEFAULT 0,
    `background_color` VARCHAR(50) NOT NULL DEFAULT '',
    KEY `user2_id` (`user2_id`)
);

CREATE TABLE IF NOT EXISTS `mention_logs` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `sender_id` INT NOT NULL,
    `target_id` INT NOT NULL,
    `message` TEXT NOT NULL,
    `timestamp` INT NOT NULL
);

CREATE TABLE IF NOT EXISTS `users_mentions_blocks` (
    `user_id` INT NOT NULL,
    `target_id` INT NOT NULL,
    KEY `user_id` (`user_id`)
);
