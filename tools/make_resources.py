#!/usr/bin/env python3
"""Writes the placeholder resources src/main/resources/r0 (images, sounds) and l0 (English
strings from tools/strings-en.txt), in the layout ResourceLoader reads. Run from anywhere."""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')

# id: (width, height, colour). Sizes follow StreetSoccerII's drawing arithmetic; ids not listed
# are unused and get an 8 x 8 grey square.
IMAGES = {
    1: (16, 24, 0xFFFF00),    # scroll arrows: 3 rows of 16 x 8
    2: (16, 16, 0xC0C0C0),    # soft-key image of the in-match Menu command
    3: (120, 60, 0x203080),   # splash logo (centred on white)
    5: (120, 40, 0x404040),   # second splash picture
    6: (176, 160, 0x556B2F),  # campaign map board (nodes at % of its width)
    7: (176, 104, 0x304060),  # stadium strip: title bar = 104 / 5; also the 176 x 104 duel box
    8: (48, 12, 0x80C0FF),    # background sprite 0: 4 frames of 12 x 12
    9: (48, 12, 0xFFFFFF),    # background sprites / goal particles: 4 frames of 12 x 12
    10: (32, 8, 0xFFFF00),    # map cursor arrows: 4 frames of 8 x 8
    11: (32, 8, 0xFFFF00),    # off-screen player marker: 4 frames of 8 x 8
    12: (120, 168, 0x2050E0), 13: (120, 168, 0x90A0FF),  # home / home hurt: 5 x 7 of 24 x 24
    14: (120, 168, 0xD02020), 15: (120, 168, 0xF0A0A0),  # away (team % 3 == 0) / hurt
    16: (120, 168, 0xF08000), 17: (120, 168, 0xF8C890),  # away (team % 3 == 1) / hurt
    18: (120, 168, 0xB000B0), 19: (120, 168, 0xE8A0E8),  # away (team % 3 == 2) / hurt
    20: (72, 112, 0x00C0C0),  # keepers: 3 x 4 frames of 24 x 28
    21: (96, 8, 0xFFA000),    # power bar: 24 segments of 4 px
    22: (60, 8, 0xFFFFFF),    # small digits: 10 cells of 6 x 8
    23: (96, 12, 0xFFFFFF),   # big digits: 12 cells of 8 x 12 (0-9, dash, colon)
    24: (16, 16, 0x203060),   # HUD bar tile: hudTop = 16
    25: (16, 8, 0xE0E0E0), 26: (32, 8, 0xE0E0E0),       # duel trails short / long
    27: (3, 3, 0xD2B48C), 28: (5, 5, 0xD2B48C), 29: (7, 7, 0xD2B48C),  # duel particles
    30: (16, 16, 0xFFFF60), 31: (16, 16, 0xFF8040), 32: (12, 12, 0xFFFFFF),  # kick, tackle, impact
    # duel bodies, poses 0-6 (feet on the box bottom; pose 0 width 40 gives a 60 px reach)
    33: (40, 56, 0xE0B080), 34: (40, 56, 0xE0B080), 35: (48, 56, 0xE0B080), 36: (40, 56, 0xE0B080),
    37: (48, 56, 0xE0B080), 38: (36, 56, 0xE0B080), 39: (44, 56, 0xE0B080),
    40: (12, 10, 0xF0A0A0), 41: (16, 10, 0xF0A0A0),    # away arms, hurt
    42: (12, 10, 0x2050E0), 43: (16, 10, 0x2050E0),    # home arms
    44: (12, 10, 0xD02020), 45: (16, 10, 0xD02020),    # away arms
    46: (12, 10, 0x90A0FF), 47: (16, 10, 0x90A0FF),    # home arms, hurt
    **{i: (16, 16, 0x800000) for i in range(48, 55)},   # away duel overlays, poses 0-6
    55: (106, 48, 0xC0A060),  # goal crowd: clip slices at 0, 22, 44, 66 (+40)
    57: (16, 6, 0x183018), 67: (16, 6, 0x102010),      # shadows (own / enemy)
    58: (16, 16, 0x102040),   # text box texture tile
    59: (8, 8, 0xFFFFFF), 60: (8, 8, 0xFFFFFF), 61: (8, 8, 0xFFFFFF), 62: (8, 8, 0xFFFFFF),
    63: (8, 8, 0xFFFF00),     # ball frames (last one yellow)
    64: (18, 6, 0xFF6000),    # fire sparks: 3 frames of 6 x 6
    65: (72, 28, 0xF0F0F0),   # stretcher runners: 3 frames of 24 x 28
    66: (48, 48, 0xFFD700),   # pickups: 3 x 3 frames of 16 x 16
    68: (40, 24, 0xFFFFA0),   # stretcher banner: 2 halves of 40 x 12
    72: (24, 8, 0xFF60C0),    # status icons: 3 cells of 8 x 8
    74: (40, 28, 0x000000),   # referee: 2 cells of 20 x 28
    75: (96, 80, 0xFFC000),   # ending picture
    76: (48, 48, 0xE0A070),   # speaker: 2 x 2 faces of 24 x 24
    77: (38, 38, 0x2E8B2E), 79: (38, 38, 0x3A7D2A), 81: (38, 38, 0x4A8A3A),  # ground, 19 px stagger
    78: (32, 32, 0x1F5F1F), 80: (32, 32, 0x2A5A20), 82: (32, 32, 0x385F2A),  # touchline strips
    83: (32, 48, 0x808080), 84: (32, 48, 0x8B5A2B), 85: (32, 48, 0x6E5A46),  # top walls A B C
    86: (40, 32, 0x808080), 88: (40, 32, 0x8B5A2B), 89: (40, 32, 0x6E5A46),  # left walls A B C
    87: (40, 44, 0x8C8C8C),   # right wall A (tiled with 12 px overlap)
    90: (16, 16, 0xA0A0A0), 91: (100, 18, 0xDDDDDD), 92: (4, 16, 0xFFFFFF),  # net, goal, post
    93: (8, 8, 0xD0D0D0),     # centre spot
    94: (16, 16, 0x8B4513), 95: (16, 16, 0x556B2F), 96: (16, 16, 0x333333),  # props 20 15 14
    97: (16, 16, 0xA0522D), 98: (16, 16, 0x708090), 99: (16, 16, 0xCD853F),  # props 11 10 12
    100: (24, 32, 0x4682B4), 101: (24, 32, 0xB22222), 102: (24, 32, 0xDAA520),  # wall props 16-18
}


def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' * (w + 1)) * h  # filter 0, palette index 0
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', rgb.to_bytes(3, 'big')) + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))


def wav(n=2400):  # 0.3 s of silence, 8000 Hz, 8-bit unsigned mono
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', n) + b'\x80' * n)


def utf(s):  # DataOutputStream.writeUTF (ASCII / BMP text without NUL encodes as plain UTF-8)
    b = s.encode('utf-8')
    assert '\0' not in s and all(ord(c) < 0x10000 for c in s) and len(b) < 65536
    return struct.pack('>H', len(b)) + b


entries = [png(*IMAGES.get(i, (8, 8, 0x808080))) for i in range(103)] + [wav() for _ in range(8)]
offs, pos = [], 112 * 4
for e in entries:
    offs.append(pos)
    pos += len(e)
os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, 'r0'), 'wb') as f:
    f.write(struct.pack('>112i', *offs, pos) + b''.join(entries))

strings = [''] * 130
with open(os.path.join(HERE, 'strings-en.txt'), encoding='utf-8') as f:
    for line in f:
        if line.strip() and not line.startswith('#'):
            i, text = line.rstrip('\n').split('\t', 1)
            strings[int(i)] = text.replace('\\n', '\n')
head = utf('en-GB') + utf('English')
data, offs, pos = [], [], len(head) + 130 * 4
for s in strings:
    offs.append(pos)
    data.append(utf(s))
    pos += len(data[-1])
with open(os.path.join(OUT, 'l0'), 'wb') as f:
    f.write(head + struct.pack('>130i', *offs) + b''.join(data))
