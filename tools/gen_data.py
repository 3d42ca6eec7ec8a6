#!/usr/bin/env python3
"""Writes the game's plainest data set and placeholder art into src/main/resources.

Usage: python3 tools/gen_data.py   (standard library only; the output is committed).
Formats: as the game's readers read them (tables, maps, sprites, scenes); scripts as Cache reads them.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
T = (0, 0, 0, 0)  # transparent


class Out:
    """Big-endian writer with java.io.DataOutputStream's methods."""

    def __init__(self):
        self.b = bytearray()

    def byte(self, v):
        self.b += struct.pack('>b', v)

    def bool(self, v):
        self.b += b'\1' if v else b'\0'

    def short(self, v):
        self.b += struct.pack('>h', v)

    def int(self, *vs):
        for v in vs:
            self.b += struct.pack('>i', v)

    def utf(self, s):
        e = s.encode('utf-8')
        self.b += struct.pack('>H', len(e)) + e


def save(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(bytes(data))


def png(name, w, h, colours, cell=0, rows=0):
    """A PNG of flat colours: cells of `cell` px across, or bands of `rows` px down, cycling colours."""
    def colour(x, y):
        i = x // cell if cell else (y // rows if rows else 0)
        return bytes(colours[i % len(colours)])
    raw = b''.join(b'\0' + b''.join(colour(x, y) for x in range(w)) for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    save(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
         + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    if name.endswith('.i'):  # its .p: flag 0xFF (the .i is a plain image), 0 palette entries, depth 8
        save(name[:-2] + '.p', b'\xff\x00\x08')


def text(name, lines):
    save(name, ''.join(line + '\r\n' for line in lines).encode('ascii'))


def midi(name):
    """A silent one-bar MIDI file: a tempo event and the end of the track."""
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
    save(name, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


# ---------------------------------------------------------------- sprites

def sprite(name, w, h, colours, dx, dy, actions):
    """Sprite /<name>.bin over image /spr_<name> (spr_<name>.p/.i, one w x h cell per colour).
    Frame 3*p+k shows part p with no box (k=0), a kind-0 box (k=1) or a kind-1 box (k=2).
    actions: one list per action of (part, k) steps, 160 ms each."""
    png('spr_%s.i' % name, w * len(colours), h, colours, cell=w)
    o = Out()
    o.utf('spr_' + name)
    o.short(len(colours))
    for p in range(len(colours)):
        o.short(p * w), o.short(0), o.short(w), o.short(h)
    o.short(3 * len(colours))
    for p in range(len(colours)):
        for k in range(3):
            o.byte(1), o.short(p), o.short(dx), o.short(dy), o.byte(0)
            o.byte(1 if k else 0)
            if k:
                o.byte(k - 1), o.short(dx), o.short(dy), o.short(w), o.short(h)
    o.short(len(actions))
    for steps in actions:
        o.byte(0)
        o.short(len(steps))
        for part, k in steps:
            o.short(3 * part + k), o.short(160)
    save(name + '.bin', o.b)


def unit(name, colour):
    """A hero, NPC or enemy: 18 actions, 0-7 stand/walk on the map. Action 9 (strike) passes a kind-1
    box and action 12 (skill pose) a kind-0 box in its middle frame; the idle actions have none."""
    acts = [[(0, 0)] for _ in range(18)]
    acts[9] = [(0, 0), (0, 2), (0, 0)]
    acts[12] = [(0, 0), (0, 1), (0, 0)]
    sprite(name, 24, 32, [colour], -12, -32, acts)


def effect(name, colour):
    """A battle effect or the portal: actions 0 and 1, each passing a kind-0 box in its middle frame."""
    sprite(name, 32, 32, [colour], -16, -16, [[(0, 0), (0, 1), (0, 0)]] * 2)


PALETTE = [(230, 60, 60, 255), (60, 200, 60, 255), (60, 100, 230, 255), (230, 200, 40, 255),
           (200, 60, 200, 255), (40, 200, 200, 255), (240, 140, 40, 255), (150, 150, 150, 255),
           (255, 255, 255, 255), (120, 70, 30, 255)]


def sprites():
    for name, colour in [('N00', (40, 80, 220, 255)), ('N01', (40, 180, 220, 255)), ('N02', (150, 60, 200, 255)),
                         ('N03', (150, 100, 50, 255)), ('E00', (220, 40, 40, 255)), ('E02', (160, 30, 30, 255)),
                         ('E03', (100, 0, 60, 255))]:
        unit(name, colour)
    for name, colour in [('M05', (255, 255, 255, 255)), ('M07', (255, 150, 0, 255)), ('M12', (255, 230, 0, 255)),
                         ('M13', (0, 220, 120, 255)), ('M15', (120, 120, 120, 255))]:
        effect(name, colour)
    sprite('baoxiang01', 16, 16, [(140, 90, 30, 255), (230, 190, 110, 255)], -8, -16, [[(0, 0)], [(1, 0)]])
    for name, w in [('task', 12), ('emo', 12), ('biaoqing', 16)]:
        sprite(name, w, w, PALETTE, -w // 2, -w, [[(p, 0)] for p in range(10)])
    sprite('jyw240', 240, 320, [(20, 30, 70, 255)], -120, -160, [[(0, 0)]])


# ---------------------------------------------------------------- tables

HEROES = ['飞龙', '天狼', '蓝狐']


def npc_bin():
    o = Out()
    o.utf('npc')
    rows = [(HEROES[0], 'N00'), (HEROES[1], 'N01'), (HEROES[2], 'N02'), ('老人', 'N03'), ('山贼', 'E00')]
    o.int(len(rows))
    for title, spr in rows:
        o.utf(title), o.utf(spr), o.utf('')  # no portraits
    save('Npc.bin', o.b)


def magic_bin():
    # id, group, name, description, kind, tier(paid), cost, range %, effect
    rows = [(0, 0, '龙啸', '耗怒气十，重击一个敌人', 3, 10, 10, 150, 'M12'),
            (1, 1, '狼牙', '耗怒气十，重击一个敌人', 3, 10, 10, 150, 'M12'),
            (2, 2, '狐影', '耗怒气十，重击一个敌人', 3, 10, 10, 150, 'M12'),
            (10, 0, '飞锤术', '耗内力五，用飞锤砸一个敌人', 2, 5, 5, 120, 'M12'),
            (10, 1, '飞锤术', '耗内力五，用飞锤砸一个敌人', 2, 5, 5, 120, 'M12'),
            (10, 2, '飞锤术', '耗内力五，用飞锤砸一个敌人', 2, 5, 5, 120, 'M12'),
            (20, 9, '山崩', '山大王的绝招', 0, 0, 0, 120, 'M12')]
    o = Out()
    o.utf('magic')
    o.int(len(rows))
    for sid, group, name, desc, kind, tier, cost, rng, eff in rows:
        o.int(sid, group)
        o.utf(name), o.utf(desc)
        o.int(kind, tier, 0, cost, 0, 0)   # kind, tier, slot, cost, rarity, power
        o.bool(True), o.bool(False)        # hits enemies, one target
        o.int(rng, 0, 0, 100)              # range %, useKind 0, animId 0, hit %
        o.int(0, 0, 0, 0, 0)
        o.utf(eff), o.utf('')
    save('Magic.bin', o.b)


def stats(level, hp, mp, lo, hi, crit, defence, evade, speed):
    s = [0] * 16
    s[0], s[1], s[2], s[3], s[4], s[9], s[11], s[13], s[15] = level, hp, mp, lo, hi, crit, defence, evade, speed
    return s


def item_bin():
    o = Out()
    o.utf('item')
    potions = [('止血草', '恢复五十点生命', 50, 0, 20), ('金创药', '恢复一百五十点生命', 150, 0, 60),
               ('大还丹', '恢复四百点生命', 400, 0, 150), ('清心散', '恢复三十点内力', 0, 30, 30),
               ('回神丹', '恢复一百点内力', 0, 100, 90), ('九转丹', '恢复三百生命一百内力', 300, 100, 300)]
    o.int(len(potions))
    for name, desc, hp, mp, price in potions:
        o.utf(name), o.utf(desc)
        o.int(0, hp, mp, 0, 0, price)  # levelReq, hp, mp, kind, unused, price
    names = [['铁剑', '钢剑', '青锋剑', '龙泉剑'], ['铁刀', '钢刀', '环首刀', '狼牙刀'], ['短匕', '钢匕', '柳叶匕', '狐尾匕'],
             ['布衣', '皮甲', '锁子甲', '明光铠'], ['布巾', '皮帽', '铁盔', '金冠'],
             ['草鞋', '布鞋', '皮靴', '云靴'], ['玉佩', '银镯', '金环', '宝珠']]
    equipment = []  # (name, slot, bonusKind, quality, price, stats)
    for i in range(28):
        row, t = i // 4, i % 4
        s = [0] * 16
        if row < 3:  # weapons 0-11: 4 per hero, owner = stats[0]
            slot, bonus, s[0], s[3], s[4] = 0, 0, row, 3 + 3 * t, 3 + 3 * t
        else:        # 12-27: slots 1-4 for anyone
            slot, s[0] = row - 2, 3
            bonus = [1, 2, 1, 3][slot - 1]
            if slot == 1:
                s[11] = 2 + 2 * t
            elif slot == 2:
                s[1] = 20 + 20 * t
            elif slot == 3:
                s[11], s[13] = 1 + t, 1 + t
            else:
                s[2], s[9] = 10 + 10 * t, 1 + t
        equipment.append((names[row][t], slot, bonus, t, 100 * (t + 1), s))
    for slot, name in enumerate(['神甲', '神冠', '神靴', '神珠'], 1):  # 28-31: the suit
        s = [0] * 16
        s[0], s[1], s[2], s[11], s[13] = 3, 100, 50, 10, 5
        equipment.append((name, slot, 1, 4, 5000, s))
    o.int(len(equipment))
    for name, slot, bonus, quality, price, s in equipment:
        o.utf(name), o.utf('装备：' + name)
        o.int(slot)
        o.byte(bonus), o.byte(quality)
        o.int(price)
        o.int(*s)
    o.int(1)  # table 2: special items
    o.utf('万能钥匙'), o.utf('能打开一扇门'), o.int(1)
    o.int(1)  # table 3: throwables; the value is the Magic.bin skill id
    o.utf('飞锤'), o.utf('暗器，砸向一个敌人'), o.int(10, 0, 50)
    save('Item.bin', o.b)


def mission_bin():
    o = Out()
    o.utf('mission')
    o.int(12)
    nums = '一二三四五六七八九十'
    for i in range(12):
        label = nums[i] if i < 10 else '十' + nums[i - 10]
        o.int(i, 1)
        o.utf('任务' + label), o.utf('这是第%s个任务。' % label)
        o.byte(0)                            # targets
        o.byte(0)                            # skipped pairs
        o.byte(1), o.int(0, 0, 1)            # reward: potion 0 (table 0) x 1
        o.byte(0)                            # attribute changes
        o.byte(0)                            # pending
        o.int(0)
    save('Mission.bin', o.b)


def box_bin():
    o = Out()
    o.utf('box')
    o.int(1)
    o.utf('maphgw_1'), o.byte(0), o.int(18, 41), o.bool(False)  # map prefix, reward panel, tile (18,41)
    o.byte(1), o.int(0), o.byte(0), o.byte(1), o.byte(1), o.byte(100)  # potion 0 (table 0), 1 to 1, 100 %
    o.int(10, 20)  # gold
    save('Box.bin', o.b)


def buf_bin():
    o = Out()
    o.utf('buf')
    o.int(1)
    o.utf('狂暴'), o.utf('攻击加倍')
    o.int(0, 0, 0, 0, 0, 0, 0, 0, 3)
    o.utf('')
    save('Buf.bin', o.b)


def enemy_bin():
    rows = [('小喽啰', 10, 5, [], [(0, 0, 50)], 'E00', stats(1, 60, 10, 8, 12, 5, 2, 5, 20)),
            ('山贼', 15, 8, [], [(3, 0, 30)], 'E02', stats(2, 90, 10, 10, 14, 5, 3, 5, 18))]
    for i in range(2, 42):
        rows.append(('杂兵%d' % i, 10, 5, [], [], 'E00', stats(1, 60, 10, 8, 12, 5, 2, 5, 20)))
    rows.append(('山大王', 100, 100, [20], [(2, 0, 100)], 'E03', stats(5, 300, 50, 12, 18, 5, 5, 5, 20)))
    o = Out()
    o.utf('enemy')
    o.int(len(rows))
    for name, exp, gold, skills, drops, spr, s in rows:
        o.utf(name), o.utf(''), o.int(0, exp), o.utf('')
        o.byte(len(skills))
        for sid in skills:
            o.int(sid), o.byte(0)
        o.int(gold, 0)
        o.byte(len(drops))
        for index, table, chance in drops:
            o.int(index), o.byte(table), o.byte(chance)
        o.utf(spr)
        o.int(*s)
    save('Enemy.bin', o.b)


def player_bins():
    exp_to_next = [4, 30, 60, 100, 150]
    for h, name in enumerate(HEROES):
        o = Out()
        o.utf('player'), o.utf(name), o.utf('')
        o.short(len(exp_to_next))  # number of records
        for lv, exp in enumerate(exp_to_next, 1):
            o.int(*stats(lv, 120 + 30 * h + 20 * (lv - 1), 30 + 10 * h + 5 * (lv - 1), 8 + 2 * lv, 14 + 2 * lv,
                         5, 3 + lv, 5, 25))
            o.int(exp)
        save('player%d.bin' % h, o.b)


# ---------------------------------------------------------------- maps and the cut-scene

def map_file(name, cols, rows, intro, enemies=(), entities=(), events=(), portals=(), floor=()):
    """One layer of 16-px tiles from /tiles: 0 grass, 1 wall (the border, not walkable), 2 floor (marks)."""
    def tile(c, r):
        return 1 if c in (0, cols - 1) or r in (0, rows - 1) else (2 if (c, r) in floor else 0)
    o = Out()
    o.byte(1), o.utf('tiles'), o.utf(intro)
    o.int(16, 16, cols, rows)
    o.byte(1)
    for c in range(cols):
        for r in range(rows):
            o.int(tile(c, r))
    for c in range(cols):
        for r in range(rows):
            o.byte(0)  # transform
    for c in range(cols):
        for r in range(rows):
            o.byte(0 if tile(c, r) == 1 else 1)  # 1 = walkable
    o.bool(bool(enemies))
    if enemies:
        o.int(len(enemies))
        for kind, c, r in enemies:  # kind = the Npc.bin entry that gives its look
            o.int(kind, c, r)
    o.int(0), o.int(0), o.int(0)  # ground, main and overlay objects
    o.int(len(entities))
    for npc, c, r in entities:  # standing, facing down
        o.int(c * 16 + 8, r * 16 + 8, npc), o.byte(0), o.byte(0)
    o.int(len(events))
    for kind, c, r, w, h, script, npc, repeatable in events:  # rectangles in tiles, written in px
        o.short(c * 16), o.short(r * 16), o.short(w * 16), o.short(h * 16)
        o.byte(kind), o.bool(False), o.utf(script), o.short(npc), o.bool(repeatable)
    o.byte(len(portals))
    for target, c, r, ac, ar in portals:
        o.utf(target), o.int(c, r, ac, ar)
    o.byte(0)  # drifting pictures
    o.int(0)   # background colour
    save(name + '.map', o.b)


def maps():
    map_file('maphgw_1', 30, 50, '',
             enemies=[(4, 25, 33)],
             entities=[(3, 21, 37)],
             events=[(2, 21, 37, 1, 1, 'npc1', 3, True),      # talk to the old man (Npc.bin 3)
                     (4, 24, 40, 1, 3, 'trigger1', 0, False)],  # step on column 24, rows 40-42, once
             portals=[('maphgw_2', 21, 45, 3, 12)],
             floor=[(21, 45)])
    map_file('maphgw_2', 20, 24, '后山',
             events=[(4, 16, 11, 1, 3, 'story1', 0, False)],   # step on column 16, rows 11-13, once
             portals=[('maphgw_1', 1, 12, 21, 43)],
             floor=[(1, 12)])
    map_file('maphgw_cut', 20, 24, '')  # the cut-scene's map: no enemies, units, events or portals
    o = Out()
    o.short(40), o.utf('maphgw_cut')
    o.byte(1)  # the old man walks right (action 7) from (64,192) to (256,192) over steps 0-40
    o.short(0), o.short(40), o.short(64), o.short(192), o.short(256), o.short(192), o.utf('N03'), o.short(7)
    o.byte(1)  # at step 10 he speaks (Npc.bin 3, expression 0)
    o.byte(0), o.short(10), o.byte(3), o.byte(0), o.utf('年轻人，山贼就在北边。')
    o.byte(1)  # a still full-screen camera centred on (160,192) for steps 0-40
    o.byte(1), o.byte(0), o.short(0), o.short(40), o.short(100), o.short(100)
    o.short(160), o.short(192), o.short(160), o.short(192)
    save('intro.scene', o.b)


# ---------------------------------------------------------------- scripts (read by Cache)

# the commands used: name -> (CommandTable index, strings, ints); -1 = a count byte first
CMD = {'Const': (4, -1, 0), 'ShowTextBox': (9, 1, 2), 'ShowStoryScreen': (11, 2, 0), 'ShowChoice': (17, 3, 0),
       'PutMission': (20, 0, 1), 'FinishMission': (21, 0, 1), 'LoadEnemy': (23, 0, 3), 'ChangeAttribute': (29, 0, 3),
       'AddTeamate': (31, 0, 1), 'Shop': (37, 0, -1), 'SetNpcEmo': (44, 0, 2), 'Trailer': (51, 1, 0),
       'Break': (52, 0, 0), 'JME': (1, 1, 2), 'JMNE': (73, 1, 2)}
VAR = 1048576  # int operand VAR + k: constant k, then the locals


def script(name, lines):
    """/<name>: short n; n x (short code; strings; ints); short m; m x (UTF label; short index).
    lines: (command, strings, ints) tuples, and label names before the command they name."""
    labels, cmds = [], []
    for line in lines:
        if isinstance(line, str):
            labels.append((line, len(cmds)))
        else:
            cmds.append(line)
    o = Out()
    o.short(len(cmds))
    for cmd, strings, ints in cmds:
        code, ns, ni = CMD[cmd]
        assert ns in (-1, len(strings)) and ni in (-1, len(ints))
        o.short(code)
        if ns == -1:
            o.byte(len(strings))
        for s in strings:
            o.utf(s)
        if ni == -1:
            o.byte(len(ints))
        o.int(*ints)
    o.short(len(labels))
    for label, index in labels:
        o.utf(label), o.short(index)
    save(name, o.b)


def scripts():
    script('init', [('ShowTextBox', ['天下大乱，山贼四起。'], [0, 0]),
                    ('ShowTextBox', ['飞龙：村里的老人见多识广，先去问问他吧。'], [0, 0])])
    script('trigger1', [('SetNpcEmo', [], [0, 1]), ('ShowTextBox', ['飞龙：南边的小路通往后山。'], [0, 0])])
    script('story1', [('ShowStoryScreen', ['story1', '第一章 完'], [])])
    # constants: 0 = "choice" (the menu's pick), 1 = "laoren" (1 after the boss battle; saved)
    script('npc1', [('Const', ['choice', 'laoren'], []),
                    ('ShowTextBox', ['老人：年轻人，山里的山贼越来越多了。'], [3, 0]),
                    ('ShowChoice', ['老人：上山之前，要买些药吗？', '买药', '不买'], []),
                    ('JMNE', ['talk'], [VAR, 0]),
                    ('Shop', [], [0, 1, 2, 3, 4, 5]),
                    'talk',
                    ('JME', ['bye'], [VAR + 1, 1]),
                    ('PutMission', [], [1]),
                    ('ShowTextBox', ['老人：山大王来了！快迎战！'], [3, 0]),
                    ('LoadEnemy', [], [42, 1, 1]),  # one enemy 42, boss battle ("T")
                    ('ShowTextBox', ['老人：好身手！山大王被赶跑了。'], [3, 0]),
                    ('FinishMission', [], [1]),
                    ('AddTeamate', [], [2]),
                    ('ShowTextBox', ['蓝狐：我也要去后山，带上我吧。'], [2, 0]),
                    ('ChangeAttribute', [], [VAR + 1, 0, 1]),
                    ('Trailer', ['intro'], []),
                    ('Break', [], []),
                    'bye',
                    ('ShowTextBox', ['老人：后山的路在南边，一路小心。'], [3, 0])])


# ---------------------------------------------------------------- images, music, settings

def images():
    dark, panel, gold, white = (40, 40, 60, 255), (30, 50, 110, 255), (230, 190, 40, 255), (255, 255, 255, 255)
    png('tiles.i', 64, 16, [(60, 150, 60, 255), (110, 110, 110, 255), (200, 170, 110, 255), (60, 90, 200, 255)], cell=16)
    png('menuwords_3g.i', 94, 147, PALETTE, rows=21)  # title menu words, one 21-px row per entry
    png('select.i', 110, 25, [(120, 30, 30, 255)])
    png('3G_logo0.png', 120, 40, [(150, 150, 150, 255)])
    for name, w, h, colours, cell in [
            # title and menus
            ('d_01.png', 6, 6, [white], 0), ('d_02.png', 4, 4, [(255, 240, 150, 255)], 0),
            ('huabian.png', 135, 89, [T], 0), ('zuoyou.png', 88, 25, [(60, 160, 60, 255), (160, 60, 60, 255)], 44),
            ('zhizhen0.png', 12, 12, [gold], 0), ('zhizhen1.png', 12, 12, [gold], 0),
            ('kuangdi.png', 28, 36, [panel], 0), ('xiaokuangdi.png', 18, 16, [panel], 0),
            ('kuangjiao.png', 8, 8, [T], 0), ('qiankuangjiao.png', 8, 8, [T], 0),
            ('xiaonum.png', 77, 10, [white], 0), ('xiaozi.png', 55, 7, [white], 0),
            ('border0.png', 8, 8, [T], 0), ('border1.png', 8, 8, [T], 0),
            ('uikuangdi.png', 18, 17, [panel], 0), ('uikuangbian.png', 8, 20, [T], 0),
            ('qianicon.png', 32, 15, [gold], 0), ('updown.png', 14, 9, [(60, 200, 60, 255), (220, 60, 60, 255)], 7),
            ('icon0.png', 23, 23, [(240, 140, 40, 255)], 0), ('zhitou.png', 10, 10, [white], 0),
            ('zhong.png', 210, 64, PALETTE[:3], 70), ('xiaojiantou.png', 6, 9, [white], 0),
            # glyph sheets: 13-px cells 10 a row (huangzi 120 glyphs, xiaohuangzi 31), 22-px cells 10 a row
            ('huangzi.png', 130, 156, [(240, 220, 60, 255)], 0), ('xiaohuangzi.png', 130, 52, [(240, 220, 60, 255)], 0),
            ('dalvzi.png', 220, 44, [(60, 200, 60, 255)], 0), ('redzi.png', 220, 44, [(220, 40, 40, 255)], 0),
            # battle
            ('zdbj0.png', 240, 320, [(30, 70, 40, 255)], 0), ('zdbj1.png', 240, 320, [(70, 50, 30, 255)], 0),
            ('zdbj2.png', 240, 320, [(40, 50, 70, 255)], 0),
            ('xieshuzi0.png', 170, 20, [(230, 40, 40, 255)], 0), ('xieshuzi1.png', 140, 16, [(40, 230, 40, 255)], 0),
            ('zdui0.png', 230, 40, [(230, 210, 160, 255)], 0), ('zdui1.png', 100, 100, [T], 0),
            ('zdui2.png', 120, 120, [T], 0), ('zdui3.png', 190, 53, [dark], 0),
            ('zdui5.png', 138, 20, PALETTE, 23), ('zdui6.png', 70, 32, [gold], 0),
            ('zdtouxiang.png', 318, 100, [(40, 80, 220, 255), (40, 180, 220, 255), (150, 60, 200, 255)], 106),
            ('xiaotou.png', 176, 36, PALETTE[:4], 44),
            ('woda.png', 40, 20, [white], 0), ('woshan.png', 40, 20, [white], 0), ('zhongdu.png', 40, 20, [(60, 200, 60, 255)], 0),
            ('bk_07.png', 16, 16, [T], 0), ('hpmpsp.png', 16, 16, [T], 0), ('bk_03.png', 16, 16, [T], 0),
            ('btn_05.png', 16, 16, [T], 0), ('shang.png', 16, 16, [T], 0), ('btn_08.png', 16, 16, [T], 0),
            ('bk_02.png', 16, 16, [T], 0), ('skills_ico.png', 16, 16, [T], 0),
            # the chapter-end story screen
            ('story1.png', 240, 320, [(20, 20, 50, 255)], 0)]:
        png(name, w, h, colours, cell=cell)
    png('zdui4.png', 73, 15, [(220, 40, 40, 255), (40, 80, 220, 255), (240, 140, 40, 255)], rows=5)  # HP, MP, rage bars


def main():
    os.makedirs(OUT, exist_ok=True)
    text('setting.ini', ['magic Magic', 'item Item', 'enemy Enemy', 'mission Mission', 'npc Npc', 'box Box',
                         'map maphgw_1', 'mapLink M13', 'roleTask task', 'roleEmo emo', 'initScript init',
                         'boxSpr baoxiang01'])
    text('debug.property', ['debugOn=false'])
    npc_bin(), magic_bin(), item_bin(), mission_bin(), box_bin(), buf_bin(), enemy_bin(), player_bins()
    maps()
    scripts()
    sprites()
    images()
    for name in ('0.mid', '2.mid', 'M07.mid'):
        midi(name)


if __name__ == '__main__':
    main()
