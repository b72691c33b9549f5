#!/usr/bin/env python3
"""Stand-in for the card readers, devices these machines lack.

It opens a pseudo-terminal, puts a symlink to it at the path given, and reads
card ids from its standard input, one a line:

  reader.py pn532 PATH   answers as a PN532 on its serial (HSU) link: an id of
                         8 hex digits is a card with that UID, L and 8 hex
                         digits a card whose long reply ends in them.
  reader.py frames PATH  writes each line as its text followed by 0x7E, as the
                         iButton and RFID2 readers do.
"""
import os
import queue
import re
import sys
import threading
import tty

ACK = bytes([0x00, 0x00, 0xFF, 0x00, 0xFF, 0x00])


def frame(data):
    """A PN532 information frame around data, with its LEN, LCS and DCS."""
    return (bytes([0x00, 0x00, 0xFF, len(data), -len(data) & 0xFF]) + data
            + bytes([-sum(data) & 0xFF, 0x00]))


def target(card):
    """The InListPassiveTarget reply for one card: 'L' + 8 hex digits gives a
    target with a 19-byte ATS that ends in those 4 bytes."""
    uid = bytes.fromhex(card[-8:])
    ats = bytes([19]) + bytes(14) + uid if card.startswith('L') else b''
    return frame(bytes([0xD5, 0x4B, 0x01, 0x01, 0x00, 0x04, 0x20 if ats else 0x08, 0x04]) + uid + ats)


def pn532(master, cards):
    """Answers each command frame that arrives on the link."""
    buf = b''
    while True:
        buf += os.read(master, 256)
        start = buf.find(b'\x00\xff')
        while start >= 0 and len(buf) >= start + 4 and len(buf) >= start + 6 + buf[start + 2]:
            data = buf[start + 4:start + 4 + buf[start + 2]]
            buf = buf[start + 6 + buf[start + 2]:]
            if data[:2] == b'\xd4\x14':
                os.write(master, ACK + frame(b'\xd5\x15'))
            elif data[:2] == b'\xd4\x4a':
                os.write(master, ACK + (b'' if cards.empty() else target(cards.get())))
            start = buf.find(b'\x00\xff')


def main():
    mode, link = sys.argv[1], sys.argv[2]
    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.lexists(link):
        os.unlink(link)
    os.symlink(os.ttyname(slave), link)
    cards = queue.Queue()
    if mode == 'pn532':
        threading.Thread(target=pn532, args=(master, cards), daemon=True).start()
    print('reader %s on %s' % (mode, link), flush=True)
    for line in sys.stdin:
        line = line.strip()
        if mode == 'frames':
            os.write(master, line.encode() + b'\x7e')
        elif re.fullmatch(r'L?[0-9A-Fa-f]{8}', line):
            cards.put(line)
        elif line:
            print('id no valido: ' + line, file=sys.stderr, flush=True)


if __name__ == '__main__':
    main()
