/*
 * Builds fixed, read-only pick lists of game identifiers for selection windows. Each entry pairs
 * the value to put in a command with a Russian label and an item id used as its icon. Each list is
 * parsed once, during class initialization, from a text block by table. table adds a prefix to
 * every id and either takes a third field as the icon or derives one from the full value. A static
 * block then folds all seven lists into one map from bare id to label, which nameOf consults to
 * turn an id back into a label. Enchantments are kept apart as a plain array with a level cap and
 * are not in that map.
 */
package com.lorlalio.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Списки игровых объектов Minecraft 1.21.1 для окон выбора: значение для команды,
 * русское название и предмет-иконка. Строка таблицы: «id=Название» или «id=Название=иконка».
 */
final class GameLists {
    /**
     * Only static lists and lookups live here, so the constructor is private and never called.
     */
    private GameLists() {}

    /** Пункт выбора: значение, подпись, иконка и подзаголовок (null — показывается id). */
    record Opt(String value, String label, String icon, String sub) {
        /**
         * table builds every row through this form, so sub is null for every entry these lists
         * hold; only callers of the canonical constructor can set one.
         */
        Opt(String value, String label, String icon) {
            this(value, label, icon, null);
        }
    }

    /** Зачарование: id без «minecraft:», название и обычный максимальный уровень в игре. */
    record Ench(String id, String name, int max) {}

    /**
     * Not added to NAMES, so nameOf leaves enchantment ids untranslated; the ids carry no
     * namespace, unlike the values of the prefixed lists below.
     */
    static final Ench[] ENCHANTS = {
            new Ench("protection", "Защита", 4), new Ench("fire_protection", "Огнеупорность", 4),
            new Ench("feather_falling", "Невесомость", 4), new Ench("blast_protection", "Взрывоустойчивость", 4),
            new Ench("projectile_protection", "Защита от снарядов", 4), new Ench("respiration", "Подводное дыхание", 3),
            new Ench("aqua_affinity", "Подводник", 1), new Ench("thorns", "Шипы", 3),
            new Ench("depth_strider", "Подводная ходьба", 3), new Ench("frost_walker", "Ледоход", 2),
            new Ench("binding_curse", "Проклятие несъёмности", 1), new Ench("soul_speed", "Скорость души", 3),
            new Ench("swift_sneak", "Проворство", 3), new Ench("sharpness", "Острота", 5),
            new Ench("smite", "Небесная кара", 5), new Ench("bane_of_arthropods", "Бич членистоногих", 5),
            new Ench("knockback", "Отдача", 2), new Ench("fire_aspect", "Заговор огня", 2),
            new Ench("looting", "Добыча", 3), new Ench("sweeping_edge", "Разящий клинок", 3),
            new Ench("efficiency", "Эффективность", 5), new Ench("silk_touch", "Шёлковое касание", 1),
            new Ench("unbreaking", "Прочность", 3), new Ench("fortune", "Удача", 3),
            new Ench("power", "Сила", 5), new Ench("punch", "Откидывание", 2),
            new Ench("flame", "Горящая стрела", 1), new Ench("infinity", "Бесконечность", 1),
            new Ench("luck_of_the_sea", "Везучий рыбак", 3), new Ench("lure", "Приманка", 3),
            new Ench("loyalty", "Верность", 3), new Ench("impaling", "Пронзатель", 5),
            new Ench("riptide", "Тягун", 3), new Ench("channeling", "Громовержец", 1),
            new Ench("multishot", "Тройной выстрел", 1), new Ench("quick_charge", "Быстрая перезарядка", 3),
            new Ench("piercing", "Пронзающая стрела", 4), new Ench("density", "Плотность", 5),
            new Ench("breach", "Пробитие", 4), new Ench("wind_burst", "Порыв ветра", 3),
            new Ench("mending", "Починка", 1), new Ench("vanishing_curse", "Проклятие утраты", 1),
    };

    /**
     * The identity operator makes each item its own icon: the row stick=Палка becomes value
     * minecraft:stick, label Палка, icon minecraft:stick. Several ids here (tnt, torch,
     * note_block, command_block, barrier) also appear in BLOCKS. Both lists keep their entry, and
     * NAMES keeps the one from this list because it is read first.
     */
    private static final List<Opt> ITEMS = table("minecraft:", v -> v, """
            stick=Палка
            diamond=Алмаз
            emerald=Изумруд
            gold_ingot=Золотой слиток
            iron_ingot=Железный слиток
            copper_ingot=Медный слиток
            netherite_ingot=Незеритовый слиток
            coal=Уголь
            redstone=Редстоун
            lapis_lazuli=Лазурит
            quartz=Кварц Незера
            amethyst_shard=Осколок аметиста
            wooden_sword=Деревянный меч
            stone_sword=Каменный меч
            iron_sword=Железный меч
            golden_sword=Золотой меч
            diamond_sword=Алмазный меч
            netherite_sword=Незеритовый меч
            wooden_pickaxe=Деревянная кирка
            stone_pickaxe=Каменная кирка
            iron_pickaxe=Железная кирка
            golden_pickaxe=Золотая кирка
            diamond_pickaxe=Алмазная кирка
            netherite_pickaxe=Незеритовая кирка
            iron_axe=Железный топор
            diamond_axe=Алмазный топор
            netherite_axe=Незеритовый топор
            iron_shovel=Железная лопата
            diamond_shovel=Алмазная лопата
            diamond_hoe=Алмазная мотыга
            bow=Лук
            crossbow=Арбалет
            arrow=Стрела
            spectral_arrow=Спектральная стрела
            trident=Трезубец
            mace=Булава
            shield=Щит
            fishing_rod=Удочка
            carrot_on_a_stick=Удочка с морковью
            flint_and_steel=Огниво
            shears=Ножницы
            brush=Кисть
            leather_helmet=Кожаный шлем
            leather_chestplate=Кожаная куртка
            leather_leggings=Кожаные штаны
            leather_boots=Кожаные ботинки
            chainmail_chestplate=Кольчужная рубаха
            iron_helmet=Железный шлем
            iron_chestplate=Железный нагрудник
            iron_leggings=Железные поножи
            iron_boots=Железные ботинки
            golden_helmet=Золотой шлем
            golden_chestplate=Золотой нагрудник
            diamond_helmet=Алмазный шлем
            diamond_chestplate=Алмазный нагрудник
            diamond_leggings=Алмазные поножи
            diamond_boots=Алмазные ботинки
            netherite_helmet=Незеритовый шлем
            netherite_chestplate=Незеритовый нагрудник
            netherite_leggings=Незеритовые поножи
            netherite_boots=Незеритовые ботинки
            turtle_helmet=Черепаший панцирь
            elytra=Элитры
            apple=Яблоко
            golden_apple=Золотое яблоко
            enchanted_golden_apple=Зачарованное золотое яблоко
            bread=Хлеб
            cooked_beef=Стейк
            cooked_porkchop=Жареная свинина
            cooked_chicken=Жареная курица
            cooked_mutton=Жареная баранина
            baked_potato=Печёный картофель
            carrot=Морковь
            golden_carrot=Золотая морковь
            cookie=Печенье
            cake=Торт
            pumpkin_pie=Тыквенный пирог
            melon_slice=Ломтик арбуза
            sweet_berries=Сладкие ягоды
            honey_bottle=Бутылочка мёда
            milk_bucket=Ведро молока
            blaze_rod=Огненный стержень
            blaze_powder=Огненный порошок
            fire_charge=Огненный шар
            feather=Перо
            totem_of_undying=Тотем бессмертия
            ender_pearl=Жемчуг Края
            ender_eye=Око Края
            nether_star=Звезда Незера
            heart_of_the_sea=Сердце моря
            echo_shard=Осколок эха
            breeze_rod=Стержень вихря
            wind_charge=Заряд ветра
            ghast_tear=Слеза гаста
            phantom_membrane=Мембрана фантома
            rabbit_foot=Кроличья лапка
            glowstone_dust=Светящаяся пыль
            bone=Кость
            string=Нить
            slime_ball=Слизь
            gunpowder=Порох
            paper=Бумага
            book=Книга
            enchanted_book=Зачарованная книга
            writable_book=Книга и перо
            name_tag=Бирка
            lead=Поводок
            saddle=Седло
            compass=Компас
            clock=Часы
            map=Карта
            spyglass=Подзорная труба
            goat_horn=Козий рог
            bucket=Ведро
            water_bucket=Ведро воды
            lava_bucket=Ведро лавы
            potion=Зелье
            splash_potion=Взрывное зелье
            glass_bottle=Пузырёк
            experience_bottle=Пузырёк опыта
            firework_rocket=Фейерверк
            snowball=Снежок
            egg=Яйцо
            tnt=Динамит
            torch=Факел
            lightning_rod=Громоотвод
            note_block=Нотный блок
            command_block=Командный блок
            barrier=Барьер
            """);

    /**
     * Blocks also use their own id as icon, except rows with a third field:
     * water=Вода=minecraft:water_bucket gives value minecraft:water and icon
     * minecraft:water_bucket. That third field is used verbatim, with no prefix added, which is
     * why it spells out the namespace itself.
     */
    private static final List<Opt> BLOCKS = table("minecraft:", v -> v, """
            stone=Камень
            cobblestone=Булыжник
            dirt=Земля
            grass_block=Дёрн
            sand=Песок
            gravel=Гравий
            glass=Стекло
            oak_planks=Дубовые доски
            oak_log=Дубовое бревно
            oak_leaves=Дубовая листва
            bricks=Кирпичи
            stone_bricks=Каменные кирпичи
            smooth_stone=Гладкий камень
            deepslate=Глубинный сланец
            obsidian=Обсидиан
            bedrock=Коренная порода
            netherrack=Незеррак
            end_stone=Камень Края
            glowstone=Светокамень
            sea_lantern=Морской фонарь
            ice=Лёд
            packed_ice=Плотный лёд
            snow_block=Снежный блок
            water=Вода=minecraft:water_bucket
            lava=Лава=minecraft:lava_bucket
            air=Воздух=minecraft:glass_bottle
            tnt=Динамит
            diamond_block=Алмазный блок
            gold_block=Золотой блок
            iron_block=Железный блок
            emerald_block=Изумрудный блок
            redstone_block=Блок редстоуна
            lapis_block=Лазуритовый блок
            coal_block=Угольный блок
            netherite_block=Незеритовый блок
            diamond_ore=Алмазная руда
            iron_ore=Железная руда
            gold_ore=Золотая руда
            white_wool=Белая шерсть
            red_wool=Красная шерсть
            black_wool=Чёрная шерсть
            white_concrete=Белый бетон
            red_concrete=Красный бетон
            blue_concrete=Синий бетон
            yellow_concrete=Жёлтый бетон
            green_concrete=Зелёный бетон
            black_concrete=Чёрный бетон
            quartz_block=Кварцевый блок
            cobweb=Паутина
            hay_block=Сноп сена
            pumpkin=Тыква
            jack_o_lantern=Светильник Джека
            melon=Арбуз
            cactus=Кактус
            chest=Сундук
            barrel=Бочка
            crafting_table=Верстак
            furnace=Печь
            anvil=Наковальня
            enchanting_table=Стол зачарований
            beacon=Маяк
            bookshelf=Книжная полка
            lantern=Фонарь
            torch=Факел
            redstone_lamp=Лампа
            redstone_torch=Редстоуновый факел
            lever=Рычаг
            stone_button=Каменная кнопка
            stone_pressure_plate=Каменная нажимная плита
            note_block=Нотный блок
            jukebox=Проигрыватель
            slime_block=Блок слизи
            honey_block=Блок мёда
            magma_block=Магмовый блок
            soul_sand=Песок душ
            spawner=Рассадник мобов
            command_block=Командный блок
            repeating_command_block=Цикличный командный блок
            chain_command_block=Цепной командный блок
            barrier=Барьер
            """);

    /**
     * The operator turns the prefixed value into a spawn-egg id, so zombie becomes value
     * minecraft:zombie with icon minecraft:zombie_spawn_egg. The rows from ender_dragon on name
     * their icon explicitly, so the operator is never applied to them.
     */
    private static final List<Opt> ENTITIES = table("minecraft:", v -> v + "_spawn_egg", """
            zombie=Зомби
            skeleton=Скелет
            creeper=Крипер
            spider=Паук
            cave_spider=Пещерный паук
            enderman=Эндермен
            witch=Ведьма
            slime=Слизень
            blaze=Ифрит
            ghast=Гаст
            wither_skeleton=Скелет-иссушитель
            husk=Кадавр
            drowned=Утопленник
            stray=Зимогор
            phantom=Фантом
            pillager=Разбойник
            vindicator=Поборник
            evoker=Заклинатель
            ravager=Разоритель
            piglin=Пиглин
            zombified_piglin=Зомбифицированный пиглин
            hoglin=Хоглин
            warden=Хранитель
            breeze=Вихрь
            guardian=Страж
            iron_golem=Железный голем
            snow_golem=Снежный голем
            villager=Житель
            wandering_trader=Странствующий торговец
            cow=Корова
            pig=Свинья
            sheep=Овца
            chicken=Курица
            horse=Лошадь
            wolf=Волк
            cat=Кошка
            fox=Лиса
            rabbit=Кролик
            bee=Пчела
            parrot=Попугай
            axolotl=Аксолотль
            allay=Тихоня
            bat=Летучая мышь
            ender_dragon=Эндер-дракон=minecraft:dragon_head
            wither=Иссушитель=minecraft:nether_star
            lightning_bolt=Молния=minecraft:lightning_rod
            tnt=Динамит=minecraft:tnt
            firework_rocket=Фейерверк=minecraft:firework_rocket
            armor_stand=Стойка для брони=minecraft:armor_stand
            experience_orb=Шар опыта=minecraft:experience_bottle
            arrow=Стрела=minecraft:arrow
            fireball=Огненный шар=minecraft:fire_charge
            """);

    /**
     * The operator ignores its argument, so all effects share the potion icon; values are plain
     * ids such as minecraft:speed.
     */
    private static final List<Opt> EFFECTS = table("minecraft:", v -> "minecraft:potion", """
            speed=Скорость
            slowness=Замедление
            haste=Спешка
            mining_fatigue=Усталость
            strength=Сила
            instant_health=Мгновенное лечение
            instant_damage=Мгновенный урон
            jump_boost=Прыгучесть
            nausea=Тошнота
            regeneration=Регенерация
            resistance=Сопротивление
            fire_resistance=Огнестойкость
            water_breathing=Подводное дыхание
            invisibility=Невидимость
            blindness=Слепота
            night_vision=Ночное зрение
            hunger=Голод
            weakness=Слабость
            poison=Отравление
            wither=Иссушение
            health_boost=Прилив здоровья
            absorption=Поглощение
            saturation=Насыщение
            glowing=Свечение
            levitation=Левитация
            luck=Удача
            unluck=Невезение
            slow_falling=Плавное падение
            conduit_power=Сила источника
            dolphins_grace=Грация дельфина
            bad_omen=Дурное знамение
            hero_of_the_village=Герой деревни
            darkness=Тьма
            trial_omen=Знамение испытаний
            raid_omen=Знамение рейда
            wind_charged=Заряд ветра
            weaving=Плетение
            oozing=Слизистость
            infested=Заражение
            """);

    /**
     * Every particle gets the blaze powder icon regardless of its id, e.g. gust=Порыв ветра gives
     * value minecraft:gust and icon minecraft:blaze_powder.
     */
    private static final List<Opt> PARTICLES = table("minecraft:", v -> "minecraft:blaze_powder", """
            flame=Пламя
            soul_fire_flame=Пламя душ
            heart=Сердечки
            portal=Портал
            smoke=Дым
            large_smoke=Густой дым
            campfire_cosy_smoke=Дым костра
            cloud=Облако
            poof=Облачко
            explosion=Взрыв
            explosion_emitter=Большой взрыв
            firework=Искры фейерверка
            happy_villager=Зелёные искры
            angry_villager=Злость
            crit=Критический удар
            enchanted_hit=Магический удар
            damage_indicator=Урон
            sweep_attack=Взмах
            enchant=Руны
            witch=Искры ведьмы
            effect=Эффект зелья
            instant_effect=Мгновенный эффект
            note=Ноты
            lava=Капли лавы
            dripping_water=Капли воды
            bubble=Пузырьки
            snowflake=Снежинки
            end_rod=Стержень Края
            totem_of_undying=Тотем
            dragon_breath=Дыхание дракона
            soul=Души
            glow=Сияние
            electric_spark=Искры тока
            sonic_boom=Звуковой удар
            cherry_leaves=Лепестки вишни
            dust_plume=Пыль
            gust=Порыв ветра
            """);

    /**
     * Values are dotted sound event names with the namespace added, e.g.
     * minecraft:entity.player.levelup, and all share the note block icon. Because NAMES strips the
     * namespace, nameOf accepts either minecraft:block.bell.use or block.bell.use.
     */
    private static final List<Opt> SOUNDS = table("minecraft:", v -> "minecraft:note_block", """
            entity.player.levelup=Новый уровень
            entity.experience_orb.pickup=Опыт
            entity.item.pickup=Подбор предмета
            entity.enderman.teleport=Телепорт эндермена
            entity.lightning_bolt.thunder=Гром
            entity.generic.explode=Взрыв
            entity.firework_rocket.launch=Запуск фейерверка
            entity.firework_rocket.blast=Хлопок фейерверка
            entity.arrow.shoot=Выстрел из лука
            entity.blaze.shoot=Выстрел ифрита
            entity.player.attack.crit=Критический удар
            entity.player.burp=Отрыжка
            entity.villager.yes=Житель: да
            entity.villager.no=Житель: нет
            entity.cat.ambient=Мяуканье
            entity.wolf.howl=Вой волка
            entity.zombie.ambient=Ворчание зомби
            entity.ghast.scream=Крик гаста
            entity.ender_dragon.growl=Рык дракона
            entity.wither.spawn=Появление иссушителя
            block.note_block.pling=Нота: динь
            block.note_block.bell=Нота: колокольчик
            block.note_block.harp=Нота: арфа
            block.bell.use=Колокол
            block.anvil.land=Наковальня
            block.chest.open=Открытие сундука
            block.glass.break=Разбитое стекло
            block.portal.travel=Портал
            block.beacon.activate=Маяк
            item.totem.use=Тотем бессмертия
            item.trident.thunder=Гром трезубца
            ui.toast.challenge_complete=Испытание выполнено
            ambient.cave=Звуки пещеры
            """);

    /**
     * The empty prefix leaves attribute values bare, so armor stays armor rather than
     * minecraft:armor, and its NAMES key is the same string. The icon is the experience bottle for
     * all rows.
     */
    private static final List<Opt> ATTRIBUTES = table("", v -> "minecraft:experience_bottle", """
            armor=Броня
            armor_toughness=Твёрдость брони
            attack_damage=Урон атаки
            attack_knockback=Отбрасывание атакой
            attack_speed=Скорость атаки
            block_break_speed=Скорость ломания блоков
            block_interaction_range=Дальность до блоков
            burning_time=Время горения
            entity_interaction_range=Дальность до существ
            explosion_knockback_resistance=Стойкость к взрывной волне
            fall_damage_multiplier=Урон от падения
            flying_speed=Скорость полёта
            follow_range=Дальность преследования
            gravity=Гравитация
            jump_strength=Сила прыжка
            knockback_resistance=Стойкость к отбрасыванию
            luck=Удача
            max_absorption=Макс. поглощение
            max_health=Макс. здоровье
            mining_efficiency=Эффективность добычи
            movement_efficiency=Проходимость
            movement_speed=Скорость движения
            oxygen_bonus=Запас воздуха
            safe_fall_distance=Безопасная высота падения
            scale=Размер
            sneaking_speed=Скорость крадучись
            step_height=Высота шага
            submerged_mining_speed=Скорость добычи под водой
            sweeping_damage_ratio=Урон взмахом
            water_movement_efficiency=Движение в воде
            zombie.spawn_reinforcements=Подкрепление зомби
            """);

    /** id без «minecraft:» → название, из всех списков (первое совпадение). */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        // Static initialization follows textual order, so this loop sees every list field above
        // already built. The order of this list decides which label wins for a shared id. wither
        // is Иссушитель in ENTITIES and Иссушение in EFFECTS, and ENTITIES comes first, so
        // nameOf("wither") gives Иссушитель. Likewise, witch resolves to the entity label Ведьма,
        // not the particle one.
        for (List<Opt> l : List.of(ITEMS, BLOCKS, ENTITIES, EFFECTS, PARTICLES, SOUNDS, ATTRIBUTES))
            for (Opt o : l) NAMES.putIfAbsent(o.value().replace("minecraft:", ""), o.label());
    }

    /**
     * Parses a text block into an unmodifiable list, one Opt per line, in row order. Each row is
     * split on '=': the first field, with the prefix added, is the value, the second is the label,
     * and a third, if present, is the icon taken as written; otherwise icon receives the prefixed
     * value. Fields after the third are ignored. A row with no '=' (a blank line included) has no
     * label field, and the resulting exception fails class initialization.
     */
    private static List<Opt> table(String prefix, UnaryOperator<String> icon, String rows) {
        List<Opt> l = new ArrayList<>();
        // The outer strip and the per-row strip trim whitespace at the ends of each row, so an id
        // never starts with a space, while spaces inside a label, as in Золотой слиток, are kept.
        for (String row : rows.strip().split("\n")) {
            String[] p = row.strip().split("=");
            String value = prefix + p[0];
            l.add(new Opt(value, p[1], p.length > 2 ? p[2] : icon.apply(value)));
        }
        // List.copyOf gives an unmodifiable list, so the accessors below can hand out this same
        // instance to every caller.
        return List.copyOf(l);
    }

    /**
     * Each accessor returns the shared list built at class load; a caller that tries to add or
     * remove entries gets UnsupportedOperationException.
     */
    static List<Opt> items() { return ITEMS; }
    static List<Opt> blocks() { return BLOCKS; }
    static List<Opt> entities() { return ENTITIES; }
    static List<Opt> effects() { return EFFECTS; }
    static List<Opt> particles() { return PARTICLES; }
    static List<Opt> sounds() { return SOUNDS; }
    static List<Opt> attributes() { return ATTRIBUTES; }

    /** Русское название id из любого списка; неизвестный id — без «minecraft:». */
    static String nameOf(String id) {
        // A null id yields an empty label instead of an exception.
        if (id == null) return "";
        // Only the minecraft namespace is removed (10 is its length with the colon):
        // minecraft:diamond becomes diamond, while an id in another namespace is kept whole and
        // looked up with its namespace.
        String key = id.startsWith("minecraft:") ? id.substring(10) : id;
        // Falls back to the key itself: minecraft:diamond gives Алмаз, but an id no list holds,
        // such as minecraft:sharpness, gives sharpness.
        return NAMES.getOrDefault(key, key);
    }
}
