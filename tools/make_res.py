#!/usr/bin/env python3
"""Writes the game's data and placeholder resources into src/main/res/drawable/, and the table of
what each one is for into tools/README.md.  Python 3 standard library only.

    python3 tools/make_res.py

The script owns src/main/res/drawable/: it empties the directory and writes every file again, so
change a resource here, not by hand.  Every resource is a drawable looked up by name (names
[a-z0-9_]+).  Formats (../shared/notes/engine.md section 3):
  - evt00_data  the script DataLoader runs (ScriptEngine.loadScript, 3D); its four labels each run
                DataLoader's opcode 1000 with a u16 table section (0..4), as DataLoader.loadSection
                reads them, then end the slot (opcode 1).
  - img_*       resource containers (TouchSurface.parseResource, 3A): frame i is a PNG.  Entries
                with the same bytes share one copy, so a 120-frame container stays small.
  - anm_*       containers whose entries are SpriteData blobs (3B).
  - sysimg_*, hplogo, load_gear, ...   plain PNGs (written with the .png extension).
  - *.wav       silent PCM sounds, 8 kHz mono 8-bit, 0.1 s (the .wav extension keeps aapt from
                compressing them, so SoundPool and MediaPlayer can open them as file descriptors).
Art: one solid shape each (a filled rectangle or ellipse on transparent), colours that tell things
and a control's states apart; a button that the code draws without text carries one short word in
the 5x7 pixel font below.  The table of every file is generated into tools/README.md.
"""
import os
import shutil
import struct
import sys
import wave
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'res', 'drawable')
README = os.path.join(HERE, 'README.md')

TABLE = []  # (file, what it is for), written to README.md


def note(name, purpose):
    TABLE.append((name, purpose))


# ------------------------------------------------------------------ 5x7 pixel font for button words
FONT = {
    'A': '.###.#...##...#######...##...##...#', 'B': '####.#...##...#####.#...##...#####.',
    'C': '.###.#...##....#....#....#...#.###.', 'D': '####.#...##...##...##...##...#####.',
    'E': '######....#....####.#....#....#####', 'F': '######....#....####.#....#....#....',
    'G': '.###.#...##....#.####...##...#.###.', 'H': '#...##...##...#######...##...##...#',
    'I': '.###...#....#....#....#....#...###.', 'J': '..###...#....#....#....#.#..#..##..',
    'K': '#...##..#.#.#..##...#.#..#..#.#...#', 'L': '#....#....#....#....#....#....#####',
    'M': '#...###.###.#.##.#.##...##...##...#', 'N': '#...##...###..##.#.##..###...##...#',
    'O': '.###.#...##...##...##...##...#.###.', 'P': '####.#...##...#####.#....#....#....',
    'Q': '.###.#...##...##...##.#.##..#..##.#', 'R': '####.#...##...#####.#.#..#..#.#...#',
    'S': '.#####....#.....###.....#....#####.', 'T': '#####..#....#....#....#....#....#..',
    'U': '#...##...##...##...##...##...#.###.', 'V': '#...##...##...##...##...#.#.#...#..',
    'W': '#...##...##...##.#.##.#.##.#.#.#.#.', 'X': '#...##...#.#.#...#...#.#.#...##...#',
    'Y': '#...##...#.#.#...#....#....#....#..', 'Z': '#####....#...#...#...#...#....#####',
    '0': '.###.#...##..###.#.###..##...#.###.', '1': '..#...##....#....#....#....#...###.',
    '2': '.###.#...#....#...#...#...#...#####', '3': '#####...#...#.....#.....##...#.###.',
    '4': '...#...##..#.#.#..#.#####...#....#.', '5': '######....####.....#....##...#.###.',
    '6': '..##..#...#....####.#...##...#.###.', '7': '#####....#...#...#...#....#....#...',
    '8': '.###.#...##...#.###.#...##...#.###.', '9': '.###.#...##...#.####....#...#..##..',
    '<': '...#...#...#...#.....#.....#.....#.', '>': '.#.....#.....#.....#...#...#...#...',
    '?': '.###.#...#....#...#...#.........#..', ' ': '.' * 35,
}


# ------------------------------------------------------------------ PNG (palette, 1-4 bits a pixel)
def rgba(hexcolour, alpha=255):
    h = hexcolour.lstrip('#')
    return (int(h[0:2], 16), int(h[2:4], 16), int(h[4:6], 16), alpha)


class Image:
    """Palette image: index 0 transparent, 1 the shape's colour, 2 the ink of a word or digits."""

    def __init__(self, w, h, fill, ink='#ffffff'):
        self.w, self.h = w, h
        self.palette = [(0, 0, 0, 0), rgba(fill), rgba(ink)]
        self.rows = [bytearray(w) for _ in range(h)]

    def rect(self, x0=0, y0=0, x1=None, y1=None, c=1):
        x1 = self.w if x1 is None else x1
        y1 = self.h if y1 is None else y1
        for y in range(max(0, y0), min(self.h, y1)):
            self.rows[y][max(0, x0):min(self.w, x1)] = bytes([c]) * (min(self.w, x1) - max(0, x0))

    def ellipse(self, c=1):
        rx, ry = self.w / 2.0, self.h / 2.0
        for y in range(self.h):
            dy = (y + 0.5 - ry) / ry
            if dy * dy >= 1:
                continue
            half = rx * (1 - dy * dy) ** 0.5
            x0, x1 = int(round(rx - half)), int(round(rx + half))
            self.rows[y][x0:x1] = bytes([c]) * (x1 - x0)

    def text(self, word, cx, cy, scale, c=2):
        """Draws word centred on (cx, cy) in the 5x7 font, each font pixel scale x scale."""
        width = (6 * len(word) - 1) * scale
        x = int(cx - width / 2)
        y = int(cy - 7 * scale / 2)
        for ch in word:
            bits = FONT[ch]
            for r in range(7):
                for col in range(5):
                    if bits[r * 5 + col] == '#':
                        self.rect(x + col * scale, y + r * scale, x + (col + 1) * scale, y + (r + 1) * scale, c)
            x += 6 * scale

    def word(self, word):
        """The largest whole scale (1..4) that fits the word into the shape with a margin."""
        scale = max(1, min(4, (self.w - 8) // (6 * len(word) - 1), (self.h - 8) // 7))
        self.text(word, self.w / 2, self.h / 2, scale)

    def png(self):
        pal = self.palette
        depth = 1 if len(pal) <= 2 else 2 if len(pal) <= 4 else 4
        per = 8 // depth
        raw = bytearray()
        packed = {}
        for row in self.rows:
            key = bytes(row)
            if key not in packed:
                out = bytearray([0])  # filter type none
                for i in range(0, self.w, per):
                    b = 0
                    for j in range(per):
                        v = row[i + j] if i + j < self.w else 0
                        b |= v << (8 - depth * (j + 1))
                    out.append(b)
                packed[key] = bytes(out)
            raw += packed[key]

        def chunk(kind, data):
            return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
        return (b'\x89PNG\r\n\x1a\n'
                + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, depth, 3, 0, 0, 0))
                + chunk(b'PLTE', b''.join(bytes(p[:3]) for p in pal))
                + chunk(b'tRNS', bytes(p[3] for p in pal))
                + chunk(b'IDAT', zlib.compress(bytes(raw), 9))
                + chunk(b'IEND', b''))


def shape(w, h, fill, kind='rect', word=None, ink='#ffffff'):
    """One placeholder: a filled rectangle or ellipse, with an optional word in the middle."""
    img = Image(w, h, fill, ink)
    if kind == 'rect':
        img.rect()
    else:
        img.ellipse()
    if word:
        img.word(word)
    return img.png()


def digit_strip(cw, ch, ink):
    """The digits 0..9 side by side, each in a cw x ch cell, as drawNumber/drawDigit cut them."""
    img = Image(cw * 10, ch, '#000000', ink)
    scale = max(1, min((cw - 4) // 5, (ch - 4) // 7))
    for d in range(10):
        img.text(str(d), d * cw + cw / 2, ch / 2, scale)
    return img.png()


# ------------------------------------------------------------------ containers and SpriteData
def container(frames):
    """TouchSurface.parseResource: u32 data length, u16 N, N x {u32 offset, u32 length}, data.
    Frames with the same bytes point at one copy."""
    data = bytearray()
    where = {}
    table = []
    for f in frames:
        if f not in where:
            where[f] = len(data)
            data += f
        table.append((where[f], len(f)))
    head = struct.pack('>IH', len(data), len(frames))
    head += b''.join(struct.pack('>II', o, n) for o, n in table)
    return head + bytes(data)


def sprite_data(cells, seqs, layers, patterns):
    """SpriteData.parse.  cells: (x, y, w, h); seqs: (first layer, layer count, bounds l, t, r, b)
    (bounds are used for rect 0 and rect 1, Sprite.getBounds); layers: (cell, dx, dy, flip);
    patterns: list of sequence lists, one sequence per frame."""
    out = bytearray([len(cells)])
    patches = []
    for ci, c in enumerate(cells):
        for fi, v in enumerate(c):
            out.append(v & 0xFF)
            if v > 0xFF:
                patches.append((ci, fi, v >> 8))
    out.append(len(patches))
    for p in patches:
        out += bytes(p)
    out.append(len(seqs))
    for first, count, l, t, r, b in seqs:
        out += struct.pack('>HB8h', first, count, l, t, r, b, l, t, r, b)
    out += struct.pack('>H', len(layers))
    for cell, dx, dy, flip in layers:
        out += struct.pack('>bhhb', cell, dx, dy, flip)
    out.append(len(patterns))
    fmap = []
    for frames in patterns:
        out += struct.pack('>Hbbb', len(fmap), len(frames), 0, 0)
        fmap += frames
    out += struct.pack('>H', len(fmap))
    i = 0
    while i < len(fmap):  # run-length: {sequence, repeat}
        j = i
        while j < len(fmap) and fmap[j] == fmap[i] and j - i < 255:
            j += 1
        out += bytes([fmap[i], j - i])
        i = j
    return bytes(out)


def one_cell_anim(w, h, dx, dy, patterns=1, frames=1):
    """A sprite of one cell (the whole texture) drawn with its top-left at (dx, dy) from the
    sprite's point; every pattern shows that layer for the given number of frames."""
    return sprite_data([(0, 0, w, h)], [(0, 1, dx, dy, dx + w, dy + h)], [(0, dx, dy, 0)],
                       [[0] * frames for _ in range(patterns)])


# ------------------------------------------------------------------ script (ScriptEngine, 3D)
class Stream:
    def __init__(self):
        self.b = bytearray()

    def u8(self, v):
        self.b += struct.pack('>B', v & 0xFF)
        return self

    def u16(self, v):
        self.b += struct.pack('>H', v & 0xFFFF)
        return self

    def str(self, s):
        data = s.encode('gbk')
        self.u16(len(data))
        self.b += data
        return self


def script_file(sections):
    """u8 label count, labels ended by 0x0A, then per label {u32 offset, u16 size}, then the
    sections.  A section starts at T + offset - 1 (T: the start of that table) with s16 jump count
    (0 here), the jumps, then the code; size counts the jump count, the jumps and the code."""
    head = bytearray([len(sections)])
    for label, _ in sections:
        head += label.encode('gbk') + b'\n'
    table = bytearray()
    body = bytearray()
    first = 6 * len(sections)
    for _, code in sections:
        block = struct.pack('>h', 0) + code
        table += struct.pack('>IH', first + len(body) + 1, len(block))
        body += block
    return bytes(head + table + body)


# ================================================================== the game's data
# Sounds: DataLoader's byte-keyed list fills soundNames[12]; GameScreen loads them all
# (loadSound(name, i)) and plays them by index with playEffect(i).
SOUNDS = [
    ('se_tap', 'playEffect(0): a button or a screen change'),
    ('se_cancel', 'playEffect(1): close, cancel, answer no'),
    ('se_select', 'playEffect(2): pick a slot, swipe the food choice'),
    ('se_spare3', 'sound slot 3 (loaded, played nowhere)'),
    ('se_place', 'playEffect(4): food or goods put in place'),
    ('se_spare5', 'sound slot 5 (loaded, played nowhere)'),
    ('se_open', 'playEffect(6): a yes/no prompt or the menu opens'),
    ('se_gift', 'playEffect(7): a gift is received'),
    ('se_buy', 'playEffect(8): something bought'),
    ('se_page', 'playEffect(9): goods list and photo pages'),
    ('se_spare10', 'sound slot 10 (loaded, played nowhere)'),
    ('se_stamp', 'playEffect(11): a stamp on the code card'),
]
MUSIC = [('bgm_main', 'the yard music (updateState2 playBgm("bgm_main"))')]

# Foods: the code's roomOrder names the food ids 0, 98, 1, 2, 96, 90; getItemLevelStatus maps the
# food in bowl place 0 (places 0-6) or 7 (places 7-13) to that index, which picks each cat's
# frameRects column (its liking for that food, a multiplier of the visit chance), and
# haikeiCounts[index] * 12 five-minute steps (haikeiCounts hours) is how long a bowl lasts.
# (id, name, img_goods frame (goodsPictureIds), colour, shop text, goods-list text)
FOODS = [
    (0, 'Food 1', 77, '#c8a060', 'Plain food. Free and never runs out.', 'Food 1: free.'),
    (98, 'Food 2', 78, '#e07040', 'Food 2: a little better.', 'Food 2 for the bowl.'),
    (1, 'Food 3', 79, '#d0c030', 'Food 3: cats like it.', 'Food 3 for the bowl.'),
    (2, 'Food 4', 80, '#60b0e0', 'Food 4: cats like it a lot.', 'Food 4 for the bowl.'),
    (96, 'Food 5', 81, '#b060d0', 'Food 5: rare cats come for it.', 'Food 5 for the bowl.'),
    (90, 'Food 6', 82, '#e04080', 'Food 6: the best food.', 'Food 6 for the bowl.'),
]
# Goods: itemTypes 0 fits small places (room slot types 0 and 1), 1 the large places (type 2),
# 3 the bowls (type 3); 95 is the house expansion (the shop sets flags 20, 21), ids 250 + n are
# room styles (stats[14] == id - 250).  Category (goodsCategories) 1 food, 2 goods, 3 house.
# (id, name, img_goods frame, colour, itemType, category, shop text, goods-list text)
GOODS = [
    (3, 'Goods 1', 0, '#e08080', 0, 2, 'Goods 1: a soft cushion.', 'Goods 1: a cushion.'),
    (4, 'Goods 2', 1, '#f0d040', 0, 2, 'Goods 2: a ball. Buy this first.', 'Goods 2: a ball.'),
    (5, 'Goods 3', 2, '#a07040', 0, 2, 'Goods 3: a box.', 'Goods 3: a box.'),
    (6, 'Goods 4', 3, '#8060c0', 1, 2, 'Goods 4: a tall tower, for a large place.', 'Goods 4: a tower.'),
    (13, 'Goods 5', 4, '#909090', 0, 2, 'Goods 5: a toy mouse.', 'Goods 5: a toy mouse.'),
    (95, 'House Expansion', 5, '#40a040', 4, 3, 'Opens the places 7 to 13.', 'The bigger house.'),
    (250, 'Room Style A', 6, '#d0b080', 4, 3, 'Room style A (the first style).', 'Room style A.'),
    (251, 'Room Style B', 7, '#b08050', 4, 3, 'Room style B.', 'Room style B.'),
]
# Yard sprite of each goods item (img_goods_main frame = sprite slot = animIndex = animFrameIds):
# (slot, width, height, shape); the sprite's point is the middle of its bottom edge.
SPRITES = {0: (0, 100, 50, 'ellipse'), 98: (1, 100, 50, 'ellipse'), 1: (2, 100, 50, 'ellipse'),
           2: (3, 100, 50, 'ellipse'), 96: (4, 100, 50, 'ellipse'), 90: (5, 100, 50, 'ellipse'),
           3: (6, 120, 50, 'rect'), 4: (7, 60, 60, 'ellipse'), 5: (8, 110, 90, 'rect'),
           6: (9, 120, 260, 'rect'), 13: (10, 50, 30, 'ellipse'), 95: (11, 40, 40, 'rect'),
           250: (12, 40, 40, 'rect'), 251: (13, 40, 40, 'rect')}

# Cat poses: frame p of a cat's image container and entry p of anm_neko; catLayouts give each
# spot its pose.  (dx, dy) is where the 80x64 cat's top-left sits from the goods' point.
CAT_W, CAT_H = 80, 64
POSES = {0: (-40, -64), 1: (-95, -50), 2: (15, -50), 3: (-40, -90), 4: (-40, -324), 5: (-40, -190)}
GIFT_POSE = 45   # setNekoSprite: anm_neko entry 45 and image frame 36, patterns 0 and 1
GIFT_FRAME = 36

# Spots (the columns of section 1; list B of section 2): where a cat sits on a goods item.  The
# first spot of each item has the item's own id, so that DataLoader's goodsSpotCounts[spotGoods[id]] = 0
# in the goods list clears each item's spot count before list B appends to it.
# (spot, goods, base chance of 10000 (spotChances), reward % (spotRewards), holiday bonus % (A),
#  spring bonus % (B), poses)
SPOTS = [
    (0, 0, 6000, 100, 20, 10, [1]), (150, 0, 6000, 100, 20, 10, [2]),
    (98, 98, 6000, 110, 20, 10, [1]), (151, 98, 6000, 110, 20, 10, [2]),
    (1, 1, 6000, 120, 20, 10, [1]), (152, 1, 6000, 120, 20, 10, [2]),
    (2, 2, 6000, 130, 20, 10, [1]), (153, 2, 6000, 130, 20, 10, [2]),
    (96, 96, 6000, 150, 20, 10, [1]), (154, 96, 6000, 150, 20, 10, [2]),
    (90, 90, 6000, 200, 20, 10, [1]), (155, 90, 6000, 200, 20, 10, [2]),
    (3, 3, 4000, 120, 50, 20, [0, 3]),
    (4, 4, 4000, 100, 50, 20, [1]), (156, 4, 4000, 100, 50, 20, [2]),
    (5, 5, 4000, 130, 50, 20, [3]),
    (6, 6, 3000, 150, 50, 20, [0]), (157, 6, 3000, 150, 50, 20, [5]), (158, 6, 3000, 150, 50, 20, [4]),
    (13, 13, 4000, 100, 50, 20, [0]),
]

# Cats.  Ids below 100 draw from their own image container (imageNames) and anm_neko; ids from
# 100 are special cats drawn from img_neko_special / anm_neko_special entry nekoSpecialIds.
# catIndex is the cat's memento type (section 4): the gift sets flag 100 + type.
# (id, name, info, coat, image container or special entry, face (img_face frame), score,
#  memento type, fish rate (frameCounts), bonus factor (frameDelays),
#  liking per food index (frameRects), visit weight per spot (chanceTable; a dict or one value))
TOWER = {6: 10, 157: 10, 158: 10}
CATS = [
    (0, 'Cat A', 'Info A: sleeps a lot.', 'Coat A', 'img_neko_a', 0, 20, 1, 200, 20, [1, 1, 1, 1, 1, 1], 10),
    (1, 'Cat B', 'Info B: likes balls.', 'Coat B', 'img_neko_b', 1, 35, 2, 220, 20, [1, 2, 1, 1, 1, 1], 10),
    (2, 'Cat C', 'Info C: likes boxes.', 'Coat C', 'img_neko_c', 2, 50, 3, 250, 30, [1, 1, 2, 1, 1, 1], 10),
    (3, 'Cat D', 'Info D: picky eater.', 'Coat D', 'img_neko_d', 3, 65, 4, 280, 30, [0, 1, 1, 2, 1, 1], 10),
    (4, 'Cat E', 'Info E: very picky.', 'Coat E', 'img_neko_e', 4, 80, 5, 300, 40, [0, 0, 1, 1, 2, 2], 10),
    (100, 'Cat S', 'Info S: a rare cat.', 'Coat S', 0, 5, 99, 6, 500, 50, [0, 0, 0, 0, 1, 1], TOWER),
]
# Yard life (visitors): a cat that sits at bowl place 0 eats the bowl empty (onCatAction), so the
# plain cats keep off the food spots and only Cat S sits at the bowl, with Food 5 or 6 in it.
FOOD_SPOTS = {spot[0] for spot in SPOTS if spot[1] in {food[0] for food in FOODS}}
CATS = [cat[:-1] + ({**cat[-1], 96: 10, 90: 10} if cat[0] >= 100 else
                    {spot[0]: cat[-1] for spot in SPOTS if spot[0] not in FOOD_SPOTS},) for cat in CATS]
CAT_COLOURS = {0: '#f0a030', 1: '#7088a8', 2: '#604030', 3: '#f0f0e0', 4: '#e070a0', 100: '#9050d0'}

# Shop (section 3): (goods id, amount (0: a one-off item; 1-9 added to the stock), paid in gold
# fish (else silver), price).  Ids must stay <= 250; 107 would be skipped.
SHOP = [
    (98, 5, False, 30), (1, 5, False, 60), (2, 5, False, 90), (96, 3, True, 3), (90, 3, True, 6),
    (4, 0, False, 20), (3, 0, False, 50), (5, 0, False, 120), (13, 0, False, 80), (6, 0, True, 15),
    (95, 0, True, 30),
]

# Treasures (section 4, the mementos a cat gives): (type, name, text); the icon is img_takara
# frame type - 1 (treasureFrameIds) and its iconBitmaps entry treasureIconIds = type - 1.
TREASURES = [(t, 'Memento %d' % t, 'A gift from Cat %s.%%rKeep it safe.' % c)
             for t, c in zip(range(1, 7), 'ABCDES')]

# Advice boxes (setAdvice n shows row n): lines of ('text', s) or ('image', image id).  Image
# lines load their image from group 17 (drawListItem).
ADVICE = {
    10: [('text', 'Welcome to the yard.'), ('text', 'Cats come to eat and play.'), ('image', 101),
         ('text', 'Put food in the bowl.')],
    11: [('image', 100), ('text', 'Open the menu at the top left'), ('text', 'and visit the shop.')],
    12: [('text', 'Buy Goods 2 first.')],
    13: [('text', 'Now put Goods 2'), ('text', 'in the yard.')],
    14: [('text', 'Pick Goods 2.')],
    15: [('text', 'Tap a place for it.')],
    16: [('text', 'Pick Food 1 for the bowl.')],
    17: [('text', 'That is all.'), ('text', 'Come back later.')],
    18: [('text', 'Here are some fish'), ('text', 'to start with.')],
    19: [('text', '300 silver and 10 gold fish'), ('text', 'were added.')],
    20: [('text', 'The house is bigger now.')],
    21: [('text', 'The game was updated (1).')],
    22: [('text', 'The game was updated (2).')],
    24: [('text', 'Expand the house first.')],
    25: [('text', 'Write your question'), ('text', 'in the mail.')],
    26: [('text', 'New places are open.')],
    27: [('text', 'A bonus is open.')],
}
# Help (screen 10): the ten fixed rows, one page each, lines as in ADVICE.  Page 1 is taller
# than the help panel (740), so it scrolls; 【】 and 『』 colour the text between them.
HELP = [[('text', 'Help page 1: the yard'), ('image', 102), ('text', 'Put 【food】 in the bowl.'),
         ('text', 'Place 『goods』 in the yard.')] + [('text', 'Help page 1, line %d.' % n) for n in range(5, 23)]]
HELP += [[('text', 'Help page %d: %s' % (n, topic)), ('text', 'Placeholder text for page %d.' % n)]
         for n, topic in enumerate(['food', 'goods', 'shop', 'Catbook', 'albums', 'camera', 'gifts', 'codes',
                                    'settings'], 2)]
HOLIDAYS = [(2025, 1, 1), (2026, 1, 1), (2026, 5, 5)]   # year, month, day: hasBonusA that day

# ------------------------------------------------------------------ system images (images[352])
# Image groups: groupImageNames[g][k] / groupImageIds[g][k] (section 0).  loadSysImages(g) loads image
# groupImageIds[g][k] from the drawable "sysimg_" + groupImageNames[g][k]; releaseImageGroup(g) frees it.
# Group 1 is loaded at boot (its first 100 entries) and never freed; group 0 with the title; group
# 4 is the yard background (loadImageGroup(4) runs loadRoomBackground instead, the names only let
# releaseImageGroup(4) free ids 48-60); group 17 holds the advice and help pictures.  The other groups belong
# to the screens that load them: 3 shop and goods lists, 5 treasures, 6 Catbook, 12 remodel,
# 14 code menu, 15 albums, 16 gifts, 2 help; 13 and 18 are empty.
BLUE, INK = '#3068c8', '#ffffff'
SYS = [
    # id, groups, name, w, h, shape, colour, word, purpose
    (246, [0], 'title_ground', 640, 160, 'rect', '#70b050', None, 'title: the ground strip at the bottom'),
    (247, [0], 'title_mark_off', 40, 40, 'ellipse', '#c0c0c0', None, 'title: a loading mark still to come'),
    (248, [0], 'title_mark_on', 40, 40, 'ellipse', '#f08020', None, 'title: a loading mark passed'),
    (249, [0], 'title_logo', 480, 240, 'rect', '#f0a0b0', None, 'title: the logo panel'),
    (1, [1], 'list_mark', 40, 40, 'ellipse', '#50a050', None, 'InfoPanel: a row mark'),
    (12, [1], 'msg_next', 32, 24, 'ellipse', '#f08020', None, 'system message: the bobbing "next" mark'),
    (13, [1], 'btn_prev', 58, 88, 'rect', BLUE, 'PREV', 'button: previous (food choice, pages)'),
    (14, [1], 'btn_next', 58, 88, 'rect', BLUE, 'NEXT', 'button: next (food choice, pages)'),
    (15, [1], 'bar_back', 96, 22, 'rect', '#909090', None, 'progress bar: its empty track (food left in the bowl)'),
    (16, [1], 'bar_fill', 96, 22, 'rect', '#40c040', None, 'progress bar: its filled part'),
    (21, [0, 1], 'btn_no', 202, 108, 'rect', '#c84040', 'NO', 'yes/no prompt: the "no" button'),
    (25, [0, 1], 'btn_yes', 170, 108, 'rect', '#40a040', 'YES', 'yes/no prompt: the "yes" button'),
    (211, [1], 'scroll_thumb', 22, 240, 'rect', '#606060', None, 'scroll bar: its thumb'),
    (212, [1], 'scroll_track', 22, 240, 'rect', '#d0d0d0', None, 'scroll bar: its track'),
    (230, [1], 'panel', 240, 240, 'rect', '#fff0d0', None, 'advice and item boxes: the nine-patch panel'),
    (250, [1], 'bar_silver', 166, 50, 'rect', '#c8d0d8', None, 'yard: the silver fish counter panel'),
    (251, [1], 'bar_gold', 166, 50, 'rect', '#e8c040', None, 'yard: the gold fish counter panel'),
    (254, [1], 'btn_empty', 116, 122, 'rect', '#b0b0b0', None, 'menu: an empty slot (no action)'),
    (255, [1], 'btn_back', 122, 128, 'rect', '#c86030', 'BACK', 'button: back / close the menu'),
    (259, [1], 'btn_menu', 122, 128, 'rect', BLUE, 'MENU', 'yard: the menu button'),
    (261, [1], 'btn_cats', 116, 122, 'rect', '#d07030', 'CATS', 'menu: Catbook, albums, treasures'),
    (258, [1], 'btn_shop', 116, 122, 'rect', '#30a0a0', 'SHOP', 'menu: the shop'),
    (256, [1], 'btn_goods', 116, 122, 'rect', '#a07030', 'GOODS', 'menu: goods'),
    (267, [1], 'btn_photo', 116, 122, 'rect', '#506070', 'PHOTO', 'menu: the camera'),
    (264, [1], 'btn_yard', 116, 122, 'rect', '#40a040', 'YARD', 'menu: back to the yard'),
    (263, [1], 'btn_gifts', 116, 122, 'rect', '#d04080', 'GIFTS', 'menu: gifts'),
    (268, [1], 'btn_setup', 116, 122, 'rect', '#707070', 'SETUP', 'menu: settings'),
    (262, [1], 'btn_info', 116, 122, 'rect', '#4080d0', 'INFO', 'menu: the info overlay'),
    (266, [1], 'btn_more', 116, 122, 'rect', '#8050b0', 'MORE', 'menu: help, code menu, remodel'),
    (270, [1], 'btn_book', 116, 122, 'rect', '#d08030', 'BOOK', 'submenu: the Catbook'),
    (252, [1], 'btn_album', 116, 122, 'rect', '#c09030', 'ALBUM', 'submenu: photo albums'),
    (269, [1], 'btn_treasure', 116, 122, 'rect', '#b0a020', 'TREASURE', 'submenu: treasures'),
    (257, [1], 'btn_help', 116, 122, 'rect', '#6070a0', 'HELP', 'submenu: help'),
    (271, [1], 'btn_code', 116, 122, 'rect', '#6090a0', 'CODE', 'submenu: the code menu'),
    (260, [1], 'btn_style', 116, 122, 'rect', '#9070a0', 'STYLE', 'submenu: remodel'),
    (272, [1], 'menu_panel', 440, 428, 'rect', '#f0e0c0', None, 'menu: the panel behind the buttons'),
    (283, [1], 'btn_rate', 190, 166, 'rect', '#e0a020', 'RATE', 'info overlay: rate the app'),
    (284, [1], 'btn_tweet', 190, 166, 'rect', '#30a0e0', 'TWEET', 'info overlay: tweet'),
    (287, [1], 'btn_gifts_ready', 230, 68, 'rect', '#e05090', 'GIFTS', 'yard: gifts are waiting'),
    (313, [1], 'scroll_knob', 22, 40, 'rect', '#404040', None, 'scroll bar and sliders: the knob'),
    (316, [1], 'settings_panel', 578, 298, 'rect', '#e0e8f0', None, 'settings overlay: its panel'),
    (326, [1], 'gift_card', 440, 360, 'rect', '#fff8e0', None, 'gift and treasure: the card'),
    (339, [1], 'digits_dark', 35, 44, 'digits', '#202020', None, 'digits 35x44, dark (stock counts)'),
    (340, [1], 'digits_gold', 35, 44, 'digits', '#c08000', None, 'digits 35x44, gold (gold prices)'),
    (341, [1], 'digits_silver', 35, 44, 'digits', '#6080a0', None, 'digits 35x44, silver (silver prices)'),
    (342, [1], 'digits_small', 29, 36, 'digits', '#202020', None, 'digits 29x36, dark'),
    (343, [1], 'digits_small_gold', 29, 36, 'digits', '#a06000', None, 'digits 29x36, gold fish counter'),
    (344, [1], 'digits_small_silver', 29, 36, 'digits', '#405060', None, 'digits 29x36, silver fish counter'),
    (346, [1], 'flash', 200, 200, 'ellipse', '#fff080', None, 'a flash over the screen'),
    (347, [1], 'btn_close_x', 64, 64, 'rect', '#c84040', 'X', 'ad and flyer dialog: the close box'),
    (349, [0, 1], 'msg_box', 516, 180, 'rect', '#ffffff', None, 'system message and prompts: the box'),
    (351, [1], 'hint_arrow', 72, 48, 'ellipse', '#e03030', None, 'tutorial: the hint mark'),
    # Used by screens of other jobs; kept in group 1 where more than one screen (or a screen that
    # loads no group of its own: camera, info and settings overlays) draws them.
    (0, [1], 'btn_add_page', 104, 93, 'rect', BLUE, 'ADD', 'albums: add a page'),
    (2, [1], 'photo_icon_a', 40, 40, 'ellipse', '#e06060', None, 'photo slot icon 1'),
    (3, [1], 'photo_icon_b', 40, 40, 'ellipse', '#e0a060', None, 'photo slot icon 2'),
    (4, [1], 'photo_icon_c', 40, 40, 'ellipse', '#e0e060', None, 'photo slot icon 3'),
    (5, [1], 'photo_icon_d', 40, 40, 'ellipse', '#60e060', None, 'photo slot icon 4'),
    (6, [1], 'photo_icon_e', 40, 40, 'ellipse', '#60a0e0', None, 'photo slot icon 5'),
    (7, [1], 'photo_icon_f', 40, 40, 'ellipse', '#a060e0', None, 'photo slot icon 6'),
    (10, [1], 'photo_frame', 282, 200, 'rect', '#f8f8f8', None, 'photo slot frame'),
    (11, [1], 'photo_frame_sel', 282, 200, 'rect', '#f8d080', None, 'photo slot frame, selected'),
    (19, [1], 'btn_save_photo', 323, 71, 'rect', BLUE, 'SAVE', 'camera: save the photo'),
    (30, [1], 'info_banner', 300, 100, 'rect', '#f0f0b0', None, 'info overlay: banner'),
    (231, [1], 'list_badge', 60, 40, 'rect', '#e08040', None, 'InfoPanel: a badge'),
    (232, [1], 'info_panel', 500, 500, 'rect', '#e8f0f8', None, 'info overlay: panel'),
    (273, [1], 'list_corner', 40, 40, 'rect', '#a0a0a0', None, 'InfoPanel: a corner mark'),
    (279, [1], 'list_price_a', 80, 40, 'rect', '#e8c040', None, 'InfoPanel: price label (gold)'),
    (281, [1], 'list_price_b', 80, 40, 'rect', '#c8d0d8', None, 'InfoPanel: price label (silver)'),
    (285, [1], 'info_code', 300, 80, 'rect', '#f0d0a0', None, "info overlay: today's code"),
    (286, [1], 'info_app', 144, 144, 'rect', '#c0d8c0', None, 'info overlay: an app icon frame'),
    (288, [1], 'label_silver', 136, 40, 'rect', '#c8d0d8', None, 'label: silver fish'),
    (289, [1], 'label_gold', 136, 40, 'rect', '#e8c040', None, 'label: gold fish'),
    (295, [1], 'camera_frame', 400, 300, 'rect', '#303030', None, 'camera: the frame'),
    (296, [1], 'camera_mode_photo', 80, 80, 'ellipse', '#5080c0', 'PHOTO', 'camera: mode 0, a photo for a cat album'),
    (297, [1], 'camera_mode_shot', 80, 80, 'ellipse', '#80a0c0', 'SHOT', 'camera: mode 1, a screenshot'),
    (298, [1], 'camera_mode_pano', 80, 80, 'ellipse', '#a08040', 'PANO', 'camera: mode 2, the 3-page panorama (after the house expansion)'),
    (299, [1], 'btn_share', 104, 93, 'rect', '#30a0e0', 'SHARE', 'camera and albums: share'),
    (307, [1], 'photo_empty', 240, 160, 'rect', '#d8d8d8', None, 'photo slot: empty'),
    (308, [1], 'photo_locked', 240, 160, 'rect', '#808080', None, 'photo slot: locked'),
    (309, [1], 'slider_track_music', 400, 30, 'rect', '#a0c0e0', None, 'settings: music slider track'),
    (310, [1], 'slider_track_sound', 400, 30, 'rect', '#a0e0c0', None, 'settings: effect slider track'),
    (311, [1], 'check_off', 60, 60, 'rect', '#c0c0c0', None, 'settings: low quality off'),
    (312, [1], 'check_on', 60, 60, 'rect', '#40c040', None, 'settings: low quality on'),
    (314, [1], 'slider_knob_music', 40, 60, 'rect', '#3060c0', None, 'settings: music slider knob'),
    (315, [1], 'slider_knob_sound', 40, 60, 'rect', '#30c060', None, 'settings: effect slider knob'),
    (327, [1], 'camera_cat_mark', 60, 60, 'ellipse', '#ffffff', None, 'camera: the mark on a cat that can be photographed'),
    # Advice images (group 17, loaded when an advice box shows them).
    (100, [17], 'advice_menu', 122, 128, 'rect', '#a0b8e8', None, 'advice 11: picture of the menu button'),
    (101, [17], 'advice_bowl', 100, 50, 'ellipse', '#c8a060', None, 'advice 10: picture of a bowl'),
    (102, [17], 'help_picture', 200, 120, 'rect', '#80c0a0', 'PICTURE', 'help page 1: its picture line'),
    # Help (group 2, screen 10).
    (336, [2], 'help_tile', 120, 110, 'rect', '#e0f0f0', None, 'help: background tile'),
    (337, [2], 'help_header', 600, 100, 'rect', '#6070a0', 'HELP', 'help: header'),
    # Shop and goods lists (group 3).
    (44, [3], 'goods_tab_a', 120, 60, 'rect', '#d0a060', None, 'goods list: tab'),
    (45, [3], 'goods_tab_b', 120, 60, 'rect', '#a0d060', None, 'goods list: tab, chosen'),
    (46, [3], 'goods_tile', 120, 110, 'rect', '#f0e8d0', None, 'goods list: background tile'),
    (47, [3], 'goods_cell', 282, 290, 'rect', '#fff8f0', None, 'goods list: item cell'),
    (233, [3], 'btn_coins', 168, 102, 'rect', '#e0a020', 'COINS', 'shop: the coin shop'),
    (234, [3], 'shop_cell', 282, 290, 'rect', '#fff8f0', None, 'shop: item cell'),
    (235, [3], 'shop_cell_sel', 282, 290, 'rect', '#ffe0a0', None, 'shop: item cell, chosen'),
    (236, [3], 'shop_sold', 120, 60, 'rect', '#c04040', None, 'shop: sold out mark'),
    (237, [3], 'shop_tile', 120, 110, 'rect', '#e0f0e8', None, 'shop: background tile'),
    (238, [3], 'icon_silver', 40, 40, 'ellipse', '#c8d0d8', None, 'shop: price in silver fish'),
    (239, [3], 'icon_gold', 40, 40, 'ellipse', '#e8c040', None, 'shop: price in gold fish'),
    (240, [3], 'shop_header', 600, 100, 'rect', '#60b0a0', None, 'shop: header'),
    (241, [3], 'shop_footer', 600, 100, 'rect', '#50a090', None, 'shop: footer'),
    (242, [3], 'coin_pack_1', 160, 160, 'ellipse', '#f0c040', None, 'coin shop: pack 1'),
    (243, [3], 'coin_pack_2', 160, 160, 'ellipse', '#f0b030', None, 'coin shop: pack 2'),
    (244, [3], 'coin_pack_3', 160, 160, 'ellipse', '#f0a020', None, 'coin shop: pack 3'),
    (245, [3], 'coin_pack_4', 160, 160, 'ellipse', '#f09010', None, 'coin shop: pack 4'),
    (305, [3], 'owned_mark', 80, 40, 'rect', '#40a040', None, 'lists: owned mark'),
    (306, [3], 'new_mark', 80, 40, 'rect', '#e04040', None, 'lists: new mark'),
    (317, [3], 'badge_large', 48, 48, 'ellipse', '#8060c0', None, 'lists: badge for a large item'),
    (318, [3], 'badge_small', 48, 48, 'ellipse', '#60a0c0', None, 'lists: badge for a small item'),
    (334, [3], 'btn_coin_back', 594, 97, 'rect', '#c86030', 'BACK', 'coin shop: back'),
    (348, [3], 'cell_cursor', 282, 290, 'rect', '#ffd060', None, 'lists: cursor cell'),
    # Treasures (group 5), Catbook (group 6), both (320, 322).
    (320, [5, 6], 'memento_cell', 126, 112, 'rect', '#f0e0c0', None, 'treasures and Catbook: memento cell'),
    (322, [5, 6], 'memento_none', 126, 112, 'rect', '#c0c0c0', None, 'treasures and Catbook: no memento yet'),
    (321, [5], 'treasure_empty', 126, 112, 'rect', '#e8e0d0', None, 'treasures: a cell past the last memento'),
    (323, [5], 'treasure_panel', 560, 700, 'rect', '#f8f0e0', None, 'treasures: panel'),
    (324, [5], 'treasure_cursor', 126, 112, 'rect', '#ffd060', None, 'treasures: cursor'),
    (325, [5], 'treasure_tile', 120, 110, 'rect', '#f0e8c8', None, 'treasures: background tile'),
    (20, [6], 'btn_move', 122, 128, 'rect', BLUE, 'MOVE', 'Catbook photos: move'),
    (23, [6], 'btn_delete', 122, 128, 'rect', '#c84040', 'DEL', 'Catbook photos: delete'),
    (328, [6], 'btn_extra_page', 112, 118, 'rect', '#40a040', 'PAGE', 'Catbook: buy an extra page'),
    (329, [6], 'book_new', 72, 40, 'rect', '#e04040', 'NEW', 'Catbook list: a cat new to the book'),
    (330, [6], 'book_face_frame', 180, 180, 'rect', '#e0d0b0', None, 'Catbook: face frame'),
    (331, [6], 'book_tile', 120, 110, 'rect', '#f0e0e8', None, 'Catbook: background tile'),
    (332, [6], 'book_name_bar', 300, 60, 'rect', '#e8c8a0', None, 'Catbook: name bar'),
    (333, [6], 'book_memento_bar', 300, 60, 'rect', '#c8e0a0', None, 'Catbook: memento bar'),
    (8, [15], 'album_corner', 180, 180, 'rect', '#e0c0e0', None, 'albums: the top-right corner mark'),
    (9, [15], 'album_tile', 120, 110, 'rect', '#e8e0f0', None, 'albums: background tile'),
    (275, [12], 'style_icon_a', 160, 120, 'rect', '#d0b080', None, 'remodel: style icon A'),
    (276, [12], 'style_icon_b', 160, 120, 'rect', '#b08050', None, 'remodel: style icon B'),
    (277, [12], 'style_icon_c', 160, 120, 'rect', '#806040', None, 'remodel: style icon C'),
    (278, [12], 'style_icon_d', 160, 120, 'rect', '#909090', None, 'remodel: style icon D'),
    (280, [12], 'remodel_header', 600, 100, 'rect', '#c0a080', None, 'remodel: header'),
    (282, [12], 'remodel_tile', 120, 110, 'rect', '#e8e0d0', None, 'remodel: background tile'),
    (17, [14], 'btn_enter_code', 336, 72, 'rect', BLUE, 'CODE', 'code menu: type a code'),
    (22, [14], 'btn_web', 274, 72, 'rect', '#30a0e0', 'WEB', 'code menu: the web site'),
    (18, [14], 'btn_mail', 274, 72, 'rect', '#c08030', 'MAIL', 'code menu: the support mail'),
    (26, [14], 'btn_send', 336, 72, 'rect', '#40a040', 'SEND', 'code menu: send feedback'),
    (31, [14], 'stamp_card', 560, 300, 'rect', '#f8f0d0', None, 'code menu: stamp card'),
    (32, [14], 'stamp_off', 80, 80, 'ellipse', '#c0c0c0', None, 'code menu: stamp not yet'),
    (33, [14], 'stamp_on', 80, 80, 'ellipse', '#e04040', None, 'code menu: stamp'),
    (319, [14], 'code_panel', 560, 400, 'rect', '#e8f0f8', None, 'code menu: panel'),
    (293, [14, 16], 'list_tile', 120, 110, 'rect', '#e0e8f0', None, 'code menu and gifts: background tile'),
    (290, [16], 'gifts_header', 600, 100, 'rect', '#d05080', None, 'gifts: header'),
    (291, [16], 'gift_take', 120, 60, 'rect', '#40a040', None, 'gifts: a gift row cursor'),
    (292, [16], 'btn_take_all', 378, 71, 'rect', '#d04080', 'ALL', 'gifts: take them all'),
    (294, [16], 'gift_row', 560, 180, 'rect', '#fff0f4', None, 'gifts: a gift row'),
]

# Yard backgrounds (loadRoomBackground): haikeiImageNames[quality][family][tile], 12 tiles in
# 4 columns x 3 rows at 510 px steps; quality 1 (stats[16], low quality) tiles are half size and
# drawn twice as big.  Families: 0 room style 0, 1 style 0 with the winter badge, 2-5 styles 1-4.
# images[60] is the porch (engawa) of the styles that have one.
FAMILIES = [('', '#78c060', '#68b050'), ('snow_', '#e0e8f0', '#d0dce8'), ('wa_', '#d8c090', '#c8b080'),
            ('yo_', '#b08060', '#a07050'), ('mo_', '#b0b8c0', '#a0a8b0'), ('sb_', '#c0a0d0', '#b090c0')]
PORCHES = [('sysimg_haikei_engawa', '#a07040', 1), ('sysimg_haikei_engawa_snow', '#c0c8d0', 1),
           ('sysimg_haikei_wa_engawa', '#906030', 1), ('sysimg_haikei_wa_s_engawa', '#906030', 2),
           ('sysimg_haikei_mo_engawa', '#707880', 1), ('sysimg_haikei_mo_s_engawa', '#707880', 2)]
PORCH_W, PORCH_H = 640, 300


def haikei_name(quality, family, tile):
    prefix, _, _ = FAMILIES[family]
    if quality == 0:
        return 'sysimg_haikei_%s%02d' % (prefix, tile)
    if family < 2:  # sysimg_haikei_s_00, sysimg_haikei_s_snow_00
        return 'sysimg_haikei_s_%s%02d' % (prefix, tile)
    return 'sysimg_haikei_%ss_%02d' % (prefix, tile)  # sysimg_haikei_wa_s_00


SIZE = {i: (w, h) for i, _, _, w, h, *_ in SYS}


def groups():
    """The 19 image groups of section 0: {group: [(image id, name)]}."""
    g = {n: [] for n in range(19)}
    for i, gs, name, *_ in SYS:
        for n in gs:
            g[n].append((i, name))
    g[4] = [(48 + t, 'haikei_%02d' % t) for t in range(12)] + [(60, 'haikei_engawa')]
    return g


# ------------------------------------------------------------------ the script's sections
def section0():
    """System tables, in DataLoader.loadSection(0)'s order."""
    s = Stream()
    s.u8(0xFF)   # labels/bytePairs: GameScreen sizes them 0, so the list is empty
    s.u8(0xFF)   # layoutTables: sized 1 and read nowhere; empty
    for j in range(90):   # messageTexts: exactly 90 strings, no terminator
        s.str('Text %02d' % j)
    for n, entries in sorted(groups().items()):   # groupImageNames/groupImageIds: group, count, entries
        s.u16(n).u16(len(entries))
        for image_id, name in entries:
            s.u16(image_id).str(name)
        s.u16(0xFFFF)
    s.u16(0xFFFF)
    s.u16(0).str('Current text').u16(0xFFFF)   # currentText: sized 1
    for i, (name, _) in enumerate(SOUNDS):      # soundNames: byte ids
        s.u8(i).str(name)
    s.u8(0xFF)
    s.u16(0xFFFF)   # a list of strings read and dropped: empty

    def lines(row):
        for kind, value in row:
            if kind == 'text':   # type 0: text, centred (1), height
                s.u16(0).str(value).u8(1).u16(40)
            else:                # type 1: image id (group 17), centred, its height and a gap
                s.u16(1).u16(value).u8(1).u16(SIZE[value][1] + 10)
        s.u16(0xFFFF)
    for row in HELP:   # exactly 10 fixed rows: the help pages (advice ids 0-9 show nothing)
        lines(row)
    for n, row in sorted(ADVICE.items()):   # advice rows from 10: the row sums its heights
        s.u16(n)
        lines(row)
    s.u16(0xFFFF)
    for y, m, d in HOLIDAYS:   # holidays, the only exit from section 0
        s.u16(y).u16(m).u16(d)
    s.u16(0xFFFF)
    return s.b


def section1():
    """Spots (columns) and cats, in DataLoader.loadSection(1)'s order."""
    s = Stream()
    for spot in SPOTS:
        s.u16(spot[0])
    s.u16(0xFFFF)
    for field in (4, 5, None, None, None, None, 2):   # spotHolidayBonuses (%), spotSpringBonuses (%),
        for spot in SPOTS:                            # animEnds, animGroups, animSteps, animPhases,
            s.u16(spot[field] if field else 0)        # spotChances (of 10000)
    for spot in SPOTS:   # spotRewards (reward %); their count is the chance count per cat
        s.u16(spot[3])
    s.u16(0xFFFF)
    for (cid, name, info, coat, image, face, score, memento, rate, bonus, likes, weights) in CATS:
        s.u16(cid).str(name).str(info).str(coat)
        if cid < 100:
            s.str(image)   # imageNames: the cat's image container
        else:
            s.u16(image)   # nekoSpecialIds: entry in img_neko_special / anm_neko_special
        s.u16(face).u16(score).u16(memento).u16(rate).u16(bonus)
        for v in likes:
            s.u16(v)
        for spot in SPOTS:
            s.u16(weights.get(spot[0], 0) if isinstance(weights, dict) else weights)
    s.u16(0xFFFF)
    return s.b


def all_goods():
    """(id, name, img_goods frame, colour, itemType, category, consumable, shop text, list text)"""
    out = [(i, n, f, c, 3, 1, True, t1, t2) for i, n, f, c, t1, t2 in FOODS]
    out += [(i, n, f, c, it, cat, False, t1, t2) for i, n, f, c, it, cat, t1, t2 in GOODS]
    return out


def section2():
    """Goods, spots, and two small tables nothing reads yet, in loadSection(2)'s order."""
    s = Stream()
    for gid, name, frame, _, itype, cat, consumable, shop_text, list_text in all_goods():
        slot = SPRITES[gid][0]
        s.u16(gid).str(name).u16(frame).str(shop_text).str(list_text).u8(1 if consumable else 0)
        s.u16(slot).u16(slot).u16(slot).u16(slot)   # animIndex, animFrameIds[0..2]
        s.u8(itype).u8(cat)
    s.u16(0xFFFF)
    for spot, goods, _, _, _, _, poses in SPOTS:   # spots: owner (spotGoods), a timer read nowhere,
        s.u16(spot).u16(goods).u16(0)              # six layouts (pose, tens/units word); pose -1 unused
        for k in range(6):
            s.u16(poses[k] if k < len(poses) else 0xFFFF).u16(0)
    s.u16(0xFFFF)
    for i, v in ((0, 1), (1, 5), (2, 10)):   # achievementFlags (46)
        s.u16(i).u16(v)
    s.u16(0xFFFF)
    for i in range(2):   # animNames/Delays/Loops (20)
        s.u16(i).str('Anim %d' % i).u16(10 * (i + 1)).u16(i)
    s.u16(0xFFFF)
    return s.b


def section3():
    """The shop, in loadSection(3)'s order (the group of each entry is its goods category)."""
    s = Stream()
    for gid, amount, gold, price in SHOP:
        s.u16(gid).u16(amount).u8(1 if gold else 0).u16(price)
    s.u16(0xFFFF)
    return s.b


def section4():
    """Treasures (mementos), in loadSection(4)'s order."""
    s = Stream()
    for t, name, text in TREASURES:
        s.u16(t).str(name).str(text).u16(t - 1)
    s.u16(0xFFFF)
    return s.b


def load_section(n, body):
    return Stream().u16(1000).u16(n).b + body   # DataLoader's opcode 1000 + u16 section


END = Stream().u16(1).b   # end the slot
# One message for the message window (PaletteView), so job 16 has script text to show:
# opcode 22, DataLoader's leading u16 (skipped), speaker name, text.  %w waits for a tap, %F then
# closes the window (TextEngine markup).
WELCOME = Stream().u16(22).u16(0).str('').str('Welcome to the yard!%w%F').b


def evt00_data():
    return script_file([
        ('ENTRY_01_NEKO', load_section(0, section0()) + load_section(1, section1()) + END),
        ('ENTRY_02_GOODS', load_section(2, section2()) + END),
        ('ENTRY_03_SHOP', load_section(3, section3()) + END),
        ('ENTRY_04_TAKARA', load_section(4, section4()) + WELCOME + END),
    ])


# ------------------------------------------------------------------ a check of the script
class Reader:
    def __init__(self, b):
        self.b, self.p = b, 0

    def n(self, k, signed=False):
        v = int.from_bytes(self.b[self.p:self.p + k], 'big', signed=signed)
        self.p += k
        return v

    def str(self):
        k = self.n(2)
        self.p += k
        return self.b[self.p - k:self.p].decode('gbk')


def check_script(data):
    """Reads each label as ScriptEngine.loadScript and DataLoader.loadSection do (the same reads,
    terminators and fixed counts), and checks that every section ends on an opcode that ends
    the slot.  Returns what the tables would hold, for the README."""
    labels = []
    p = 1
    for _ in range(data[0]):
        q = data.index(b'\n', p)
        labels.append(data[p:q].decode('gbk'))
        p = q + 1
    got = {}
    for i, label in enumerate(labels):
        off, size = struct.unpack_from('>IH', data, p + 6 * i)
        start = p + off - 1
        assert struct.unpack_from('>h', data, start)[0] == 0
        r = Reader(data[start + 2:start + size])
        while True:
            op = r.n(2)
            if op == 1:
                assert r.p == len(r.b), label
                break
            if op == 22:
                r.n(2), r.str(), r.str()
                continue
            assert op == 1000, (label, op)
            sec = r.n(2)
            read_section(r, sec, got)
    return labels, got


def read_section(r, sec, got):
    if sec == 0:
        assert r.n(1, True) < 0 and r.n(1, True) < 0
        got['messageTexts'] = [r.str() for _ in range(90)]
        while (g := r.n(2, True)) >= 0:
            count, k = r.n(2), 0
            while r.n(2, True) >= 0:
                r.str()
                k += 1
            assert k <= count
        while r.n(2, True) >= 0:
            r.str()
        got['soundNames'] = []
        while (i := r.n(1, True)) >= 0:
            assert i < 12
            got['soundNames'].append(r.str())
        while r.n(2, True) >= 0:
            r.str()

        def row():
            while (t := r.n(2, True)) >= 0:
                if t == 0:
                    r.str(), r.n(1), r.n(2)
                elif t == 1:
                    r.n(2), r.n(1), r.n(2)
        for _ in range(10):
            row()
        while (g := r.n(2, True)) >= 0:
            assert g < 30
            row()
        while r.n(2, True) >= 0:
            r.n(2), r.n(2)
    elif sec == 1:
        cols = 0
        while r.n(2, True) >= 0:
            cols += 1
        for _ in range(7 * cols):
            r.n(2)
        widths = 0
        while r.n(2, True) >= 0:
            widths += 1
        assert widths == cols
        got['cats'] = []
        while (c := r.n(2, True)) >= 0:
            got['cats'].append(r.str())
            r.str(), r.str()
            r.str() if c < 100 else r.n(2)
            r.n(2), r.n(2)
            assert r.n(2) < 50   # catIndex, an index of catSlot[50]
            for _ in range(2 + 6 + widths):
                r.n(2)
    elif sec == 2:
        got['goods'] = []
        while (g := r.n(2, True)) >= 0:
            got['goods'].append(r.str())
            r.n(2), r.str(), r.str(), r.n(1), r.n(2), r.n(2), r.n(2), r.n(2), r.n(1), r.n(1)
        while r.n(2, True) >= 0:
            r.n(2), r.n(2)
            for _ in range(6):
                r.n(2), r.n(2)
        while r.n(2, True) >= 0:
            r.n(2)
        while r.n(2, True) >= 0:
            r.str(), r.n(2), r.n(2)
    elif sec == 3:
        got['shop'] = 0
        while 0 <= (g := r.n(2, True)) <= 250:
            r.n(2), r.n(1), r.n(2)
            got['shop'] += 1
    elif sec == 4:
        got['treasures'] = []
        while (t := r.n(2, True)) >= 0:
            assert 0 < t < 50
            got['treasures'].append(r.str())
            r.str(), r.n(2)


# ================================================================== writing the files
def write(name, data, purpose):
    assert all(ch.isdigit() or ch.islower() or ch == '_' for ch in name.split('.')[0]), name
    assert '_p_' not in name, name   # TouchSurface.readAsset would read name_p_1 as a part
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
    note(name, '%s (%d bytes)' % (purpose, len(data)))


def silent_wav(path):
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(b'\x80' * 800)


def shade(hexcolour, k):
    """The colour lightened (k > 0) or darkened by k in each channel."""
    return '#' + ''.join('%02x' % max(0, min(255, c + k)) for c in rgba(hexcolour)[:3])


def cat_frames(colour):
    """A cat's 37 frames: the poses and the gift pose each in its own shade of the cat's colour
    (so that a frame's bytes name it), the frames no spot uses in a pale shade."""
    spare = shape(CAT_W, CAT_H, shade(colour, 70), 'ellipse')
    frames = [spare] * (GIFT_FRAME + 1)
    for p in POSES:
        frames[p] = shape(CAT_W, CAT_H, shade(colour, 6 * p), 'ellipse')
    frames[GIFT_FRAME] = shape(CAT_W, CAT_H, shade(colour, -20), 'ellipse')
    return frames


def main():
    if os.path.isdir(OUT):
        shutil.rmtree(OUT)
    os.makedirs(OUT)
    gitkeep = os.path.join(OUT, '..', '.gitkeep')
    if os.path.exists(gitkeep):
        os.remove(gitkeep)

    # --- data
    data = evt00_data()
    labels, got = check_script(data)
    write('evt00_data', data, 'the game tables, labels %s (DataLoader sections 0-4)' % ', '.join(labels))

    # --- boot, title
    write('hplogo.png', shape(300, 120, '#f0c040', 'rect'), 'boot logo (drawLogo, centred)')
    write('load_gear.png', shape(64, 64, '#808080', 'ellipse'), 'loading gear (loaded with the logo)')

    # --- system images (groups of section 0)
    for i, gs, name, w, h, kind, colour, word, purpose in SYS:
        png = digit_strip(w, h, colour) if kind == 'digits' else shape(w, h, colour, kind, word, INK)
        where = 'groups %s' % ', '.join(map(str, gs))
        write('sysimg_%s.png' % name, png, 'images[%d], %s: %s%s' % (i, where, purpose, ', word "%s"' % word if word else ''))

    # --- yard backgrounds and porches
    for q, size in ((0, 510), (1, 255)):
        for fam, (prefix, light, dark) in enumerate(FAMILIES):
            for t in range(12):
                colour = light if (t // 4 + t % 4) % 2 == 0 else dark
                write(haikei_name(q, fam, t) + '.png', shape(size, size, colour),
                      'yard background tile %d (row %d, column %d) of family %d%s' % (t, t // 4, t % 4, fam, ', low quality' if q else ''))
    for name, colour, div in PORCHES:
        write(name + '.png', shape(PORCH_W // div, PORCH_H // div, colour),
              'yard porch, images[60]%s' % (', low quality' if div == 2 else ''))

    # --- containers of faces, flyers, treasures and goods
    face = {c[0]: CAT_COLOURS[c[0]] for c in CATS}
    grey = '#b8b8b8'   # frames nothing uses; each container has its own grey (see README)
    faces = [shape(96, 96, face[c[0]], 'ellipse') for c in CATS]
    write('img_face', container(faces + [shape(96, 96, grey, 'ellipse')] * (48 - len(faces))),
          '48 cat faces (catImages, by catImageIds): frames 0-5 Cats A-E and S, the rest grey')
    big = [shape(128, 128, face.get(j, '#b0b0b0'), 'ellipse') for j in range(27)]
    write('img_a_face', container(big), '27 big faces by cat id (the loading screen face): 0-4 Cats A-E, the rest grey')
    flyers = [shape(92, 92, face.get(j, '#a8a8a8'), 'rect', 'FLYER') for j in range(27)]
    flyers += [shape(92, 92, '#a8a8a8', 'rect', 'FLYER')] * 5 + [shape(92, 92, '#30b0b0', 'rect', 'BONUS')]
    write('img_flyer', container(flyers), '33 flyers: 0-26 house flyers by cat id (the menu flyer button, word "FLYER"), '
          '32 the bonus flyer of the flyer list (creditGrid[0][0], word "BONUS")')
    write('flyer_killer_panda.png', shape(160, 160, '#404040', 'rect'), 'the fallback flyer picture')
    tcol = ['#e06060', '#e0a060', '#c0c040', '#60c060', '#6090e0', '#a060e0']
    takara = [shape(96, 96, tcol[t - 1], 'ellipse') for t, _, _ in TREASURES]
    write('img_takara', container(takara + [shape(96, 96, '#c0c0c0', 'ellipse')] * (47 - len(takara))),
          '47 memento icons: frames 0-5 Mementos 1-6, the rest grey')
    goods = all_goods()
    frames = {g[2]: (g[3], 'ellipse' if g[4] == 3 else 'rect') for g in goods}
    write('img_goods', container([shape(120, 100, *frames.get(k, (grey, 'rect'))) for k in range(120)]),
          '120 goods pictures (itemImages, by goodsPictureIds): 0-7 goods, 77-82 foods, the rest grey')
    write('img_goods_s', container([shape(60, 50, *frames.get(k, (grey, 'rect'))) for k in range(120)]),
          '120 small goods pictures (low quality mode), as img_goods')
    colour = {g[0]: g[3] for g in goods}
    slots = sorted((slot, gid, w, h, kind) for gid, (slot, w, h, kind) in SPRITES.items())
    write('img_goods_main', container([shape(w, h, colour[gid], kind) for _, gid, w, h, kind in slots]),
          'yard sprites of goods and bowls, by sprite slot (animIndex) %s' % ', '.join('%d=%d' % (s, g) for s, g, *_ in slots))
    anims = []
    for _, _, w, h, _ in slots:   # pattern 0, phase 0 draws the item, phase 1 (the front layer) nothing
        anims.append(sprite_data([(0, 0, w, h)], [(0, 1, -w // 2, -h, w // 2, 0), (1, 0, -w // 2, -h, w // 2, 0)],
                                 [(0, -w // 2, -h, 0)], [[0, 1]]))
    write('anm_goods_anime', container(anims), 'SpriteData of each goods sprite (animFrameIds[0] = its slot): phase 0 the item, phase 1 nothing')

    # --- cats
    for cid, name, *_ in CATS:
        if cid < 100:
            write('img_neko_%s' % name[-1].lower(), container(cat_frames(CAT_COLOURS[cid])),
                  '%s: 37 frames, one ellipse: 0-5 the poses, 36 the gift pose, each its own shade; 6-35 pale (unused)' % name)
    pose = {p: one_cell_anim(CAT_W, CAT_H, dx, dy) for p, (dx, dy) in POSES.items()}
    neko = [pose.get(p, pose[0]) for p in range(GIFT_POSE)] + [one_cell_anim(CAT_W, CAT_H, -40, -64, 2)]
    write('anm_neko', container(neko), 'SpriteData of the cat poses: 0 on the point, 1 left, 2 right, 3 a little higher, '
          '4 top of Goods 4, 5 middle of Goods 4, 6-44 as 0, 45 the gift (patterns 0, 1)')
    write('img_neko_special', container([shape(96, 80, CAT_COLOURS[100], 'ellipse')]), 'special cats (id 100 on): frame 0 Cat S')
    write('anm_neko_special', container([one_cell_anim(96, 80, -48, -80, 3)]), 'SpriteData of special cats: entry 0, patterns 0-2 (2 for the gift)')

    # --- engine sprites animators[0..3] (loadResources, the gift)
    tex = [shape(24, 24, '#f0e040', 'rect'), shape(64, 64, '#fff060', 'ellipse'),
           shape(48, 48, '#e03030', 'ellipse'), shape(96, 80, '#f0a030', 'ellipse')]
    write('img_sys_anime', container(tex), 'textures of animators[0..3]: cursor corner, gift sparkle, shop badge, title cat')
    corners = [(0, 0), (-24, 0), (0, -24), (-24, -24)] * 2
    corner = sprite_data([(0, 0, 24, 24)], [(i, 1, dx, dy, dx + 24, dy + 24) for i, (dx, dy) in enumerate(corners)],
                         [(0, dx, dy, 0) for dx, dy in corners], [[p, p] for p in range(8)])
    badge = sprite_data([(0, 0, 48, 48)], [(0, 1, -24, -24, 24, 24), (1, 1, -24, -32, 24, 16)],
                        [(0, -24, -24, 0), (0, -24, -32, 0)], [[0], [1, 1, 0, 0, 1, 1, 0, 0]])
    title_cat = sprite_data([(0, 0, 96, 80)], [(p, 1, -48 + 8 * (p - 3), -80 - 6 * (p % 2), 48 + 8 * (p - 3), -6 * (p % 2)) for p in range(7)],
                            [(0, -48 + 8 * (p - 3), -80 - 6 * (p % 2), 0) for p in range(7)], [[p] for p in range(7)])
    write('anm_sys_anime', container([corner, one_cell_anim(64, 64, -32, -32), badge, title_cat]),
          'SpriteData of animators[0..3]: 8 corner patterns, the gift sparkle, the badge (pattern 1 bobs), 7 title cat patterns')

    # --- album share pictures (loadBitmap)
    write('sysimg_album_window.png', shape(300, 300, '#f8f0e0'), 'shared photo: the frame (composeFramedImage)')
    write('sysimg_album_wall.png', shape(300, 300, '#d8c8b0'), 'shared photo: the wall behind')
    for k, c in enumerate(['#e04040', '#e0a040', '#e0e040', '#40c040', '#4080e0', '#a040e0']):
        write('sysimg_album_pin%02d.png' % k, shape(24, 24, c, 'ellipse'), 'shared photo: pin %d' % k)

    # --- sounds
    for name, purpose in SOUNDS + MUSIC:
        path = os.path.join(OUT, name + '.wav')
        silent_wav(path)
        note(name + '.wav', '%s: silent, 0.1 s (%d bytes)' % (purpose, os.path.getsize(path)))

    write_readme(got)
    print('%d files in %s' % (len(TABLE), os.path.normpath(OUT)))


def write_readme(got):
    lines = ['# tools', '',
             '`make_res.py` writes every file of `src/main/res/drawable/` (it empties that directory first)',
             'and this README: `python3 tools/make_res.py`. Python 3 standard library only.', '',
             '## The data (`evt00_data`)', '',
             '| table | entries |', '|---|---|',
             '| cats (section 1) | %s |' % ', '.join('%s (id %d)' % (c[1], c[0]) for c in CATS),
             '| foods (section 2; bowl food index 0-5 = ids %s) | %s |' % (
                 ', '.join(str(f[0]) for f in FOODS), ', '.join('%s (id %d)' % (f[1], f[0]) for f in FOODS)),
             '| goods (section 2) | %s |' % ', '.join('%s (id %d)' % (g[1], g[0]) for g in GOODS),
             '| spots where cats sit (sections 1, 2) | %s |' % ', '.join('%d on %d' % (s[0], s[1]) for s in SPOTS),
             '| shop (section 3) | %s |' % ', '.join('%s: %s %d %s' % (
                 dict((g[0], g[1]) for g in all_goods())[i], ('x%d' % a) if a else 'once', p, 'gold' if gold else 'silver')
                 for i, a, gold, p in SHOP),
             '| treasures (section 4) | %s |' % ', '.join(t[1] for t in TREASURES),
             '| image groups (section 0) | %s |' % '; '.join('%d: %s' % (n, ' '.join(str(i) for i, _ in e) or '-')
                                                           for n, e in sorted(groups().items())),
             '| advice rows (section 0) | %s |' % ', '.join(str(n) for n in sorted(ADVICE)),
             '| help rows (section 0, rows 0-9: screen 10\'s pages) | %s |' % ', '.join(
                 '%d: %d lines' % (n, len(row)) for n, row in enumerate(HELP)),
             '| sounds (section 0) | %s |' % ', '.join(got['soundNames']),
             '', '## The files', '', '| file | what it is for |', '|---|---|']
    lines += ['| `%s` | %s |' % (n, p) for n, p in sorted(TABLE)]
    with open(README, 'w') as f:
        f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    sys.exit(main())
