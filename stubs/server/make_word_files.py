# Backend stand-in server (stubs/server): builds the word module's download files in data/files/word/:
# Dictionary.zip (one entry Dictionary.db, a plain SQLite file in the schema the app's word queries read)
# and audio.zip (EN/ and US/ pronunciation mp3s named by the words' audio file columns).
# Run from stubs/server: python3 make_word_files.py
import json, os, sqlite3, zipfile

OUT = os.path.join('data', 'files', 'word')
VERSION = 'V_1.0.2'  # D_Version.VersionCode; the server's GetDataBaseVersion answers 1.0.2
WORDS = [  # ID, Word, PartOfSpeech, Chinese, phonetic, unit
    (1, 'apple', 'n.', '苹果', "'æpl", 3), (2, 'book', 'n.', '书', 'bʊk', 3), (3, 'cat', 'n.', '猫', 'kæt', 3),
    (4, 'dog', 'n.', '狗', 'dɒg', 4), (5, 'egg', 'n.', '蛋', 'eg', 4), (6, 'friend', 'n.', '朋友', 'frend', 4)]

os.makedirs(OUT, exist_ok=True)
db_path = os.path.join(OUT, 'Dictionary.db')
if os.path.exists(db_path):
    os.remove(db_path)
db = sqlite3.connect(db_path)
db.executescript('''
create table D_Version (ID integer primary key, VersionCode text);
create table D_Word (ID integer primary key, Word text, PartOfSpeech text, Chinese text, LvSpeak integer, LvRead integer,
  LvWrite integer, LvFrequency integer, IsPoint integer, OutPoint integer, EnPhoneticSymbol text, EnAudioFile text,
  UsPhoneticSymbol text, UsAudioFile text, ReplaceID integer, Rate integer, Version text, Testflag integer);
create table D_WordDetail (ID integer primary key, WordID integer, Word text, DetailInfo text);
create table D_WordForum (ID integer primary key, Cate integer, Name text, ParentID integer, ParentName text, SortNum integer, Simple text);
create table D_TextWord (ID integer primary key, WordID integer, BookID integer, UnitID integer, SortNum integer, WordInfo text);
create table D_Special (ID integer primary key, ParentID integer, ParentTitle text, SpecialTitle text, SortNum integer);
create table D_SpecialWord (ID integer primary key, SpecialID integer, WordID integer, SortNum integer);
create table D_WordTest (ID integer primary key, WordID integer, QuestionType integer, Subject text, Answer text,
  ItemA text, ItemB text, ItemC text, ItemD text, HighLight text, SpellWord text, WordInfo text);
''')
db.execute('insert into D_Version values (1, ?)', (VERSION,))
# Forum tree: textbook version (Cate 1) > book (Cate 2) > units (Cate 3)
db.executemany('insert into D_WordForum values (?,?,?,?,?,?,?)', [
    (1, 1, '人教版', 0, '', 1, '人教'), (2, 2, '七年级上册', 1, '人教版', 1, '七上'),
    (3, 3, 'Unit 1', 2, '七年级上册', 1, '七上U1'), (4, 3, 'Unit 2', 2, '七年级上册', 2, '七上U2')])
db.executemany('insert into D_Special values (?,?,?,?,?)', [(1, 0, '专项', '动物', 1)])
chinese = [w[3] for w in WORDS]
for i, (wid, word, pos, zh, ph, unit) in enumerate(WORDS):
    audio = word + '.mp3'
    db.execute('insert into D_Word values (?,?,?,?,1,1,1,3,1,0,?,?,?,?,0,0,?,0)',
               (wid, word, pos, zh, ph, audio, ph, audio, '01'))
    info = {'Word': word, 'PartOfSpeech': pos, 'LvFrequency': '3', 'Chinese': zh, 'EnPhoneticSymbol': ph,
            'EnAudioFile': audio, 'UsPhoneticSymbol': ph, 'UsAudioFile': audio}
    db.execute('insert into D_TextWord values (?,?,?,?,?,?)', (wid, wid, 2, unit, wid, json.dumps(info, ensure_ascii=False)))
    detail = {'WordID': wid, 'Word': word, 'Chinese': zh, 'PartOfSpeech': pos, 'EnPhoneticSymbol': ph, 'EnAudioFile': audio,
              'UsPhoneticSymbol': ph, 'UsAudioFile': audio, 'LvFrequency': 3, 'IsPoint': 1, 'BookName': '七年级上册',
              'UnitName': 'Unit 1' if unit == 3 else 'Unit 2', 'Book': 2, 'Unit': unit,
              'ParaphraseList': [{'ID': wid, 'Word_ID': wid, 'Part_Of_Speech': pos, 'Chinese': zh,
                                  'Antonym': '', 'Synonyms': ''}]}  # WordDetailActivity trims both
    db.execute('insert into D_WordDetail values (?,?,?,?)', (wid, wid, word, json.dumps(detail, ensure_ascii=False)))
    items = [zh] + [c for c in chinese if c != zh][:3]
    db.execute('insert into D_WordTest values (?,?,3,?,?,?,?,?,?,?,?,?)',
               (wid, wid, word, 'A', items[0], items[1], items[2], items[3], '', '', json.dumps(info, ensure_ascii=False)))
db.executemany('insert into D_SpecialWord values (?,?,?,?)', [(1, 1, 3, 1), (2, 1, 4, 2)])
db.commit()
db.close()

with zipfile.ZipFile(os.path.join(OUT, 'Dictionary.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
    z.write(db_path, 'Dictionary.db')
os.remove(db_path)
with zipfile.ZipFile(os.path.join(OUT, 'audio.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
    for folder in ('EN', 'US'):  # folder entries first: the app's unzip creates folders only from them
        z.writestr(folder + '/', '')
        for w in WORDS:
            z.write(os.path.join('data', 'files', 'audio', 'sample.mp3'), folder + '/' + w[1] + '.mp3')
