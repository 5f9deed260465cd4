// Runs the packaged reflow page's scripts (jQuery, jQuery UI, Touch Punch, dynamicdoc) in jsdom on
// paragraphs in the form that DocMaker writes, and checks what each editor function does to them.
const { test } = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const { JSDOM } = require('jsdom');

const assets = process.env.ASSETS_DIR || path.join(__dirname, '../../../target/assets');
const scripts = ['lib/jquery-1.9.1.js', 'lib/jquery-ui-1.10.3.custom.min.js',
  'lib/jquery.ui.touch-punch.min.js', 'lib/dynamicdoc-0.1.js'];

function page() {
  const dom = new JSDOM('<html><body><div><p class=ft0>First line</p></div>'
    + '<div><p class=ft1>Second <b>bold</b></p></div><div><p class=ft0>Third</p></div></body></html>',
    { runScripts: 'outside-only' });
  for (const s of scripts) {
    dom.window.eval(fs.readFileSync(path.join(assets, s), 'utf8'));
  }
  return dom.window;
}

function press(win, el) {
  for (const type of ['mousedown', 'mouseup', 'click']) {
    el.dispatchEvent(new win.MouseEvent(type, { bubbles: true, button: 0, which: 1 }));
  }
}

test('editor mode makes the paragraphs editable and turning it off undoes every tool', () => {
  const win = page();
  win.editorModeOn();
  assert.ok(win.document.body.classList.contains('editor-mode'));
  assert.strictEqual(win.document.querySelectorAll('p[contenteditable=true]').length, 3);
  win.enableDragNDropAll();
  win.enableSortable();
  win.editorModeOff();
  assert.strictEqual(win.document.querySelectorAll('[contenteditable], .ui-draggable, .ui-sortable').length, 0);
  assert.ok(!win.document.body.classList.contains('editor-mode'));
});

test('drag and drop is put on each paragraph and taken off again', () => {
  const win = page();
  win.enableDragNDropAll();
  assert.strictEqual(win.document.querySelectorAll('body > div.ui-draggable').length, 3);
  win.disableDragNDropAll();
  assert.strictEqual(win.document.querySelectorAll('.ui-draggable').length, 0);
});

test('new paragraph goes after the tapped one only while it is on', () => {
  const win = page();
  win.enableCreateNewDiv();
  press(win, win.document.querySelector('p.ft1'));
  const divs = win.document.querySelectorAll('body > div');
  assert.strictEqual(divs.length, 4);
  assert.strictEqual(divs[2].innerHTML, '<p class="ft1"></p>');
  win.disableCreateNewDiv();
  press(win, win.document.querySelector('p.ft1'));
  assert.strictEqual(win.document.querySelectorAll('body > div').length, 4);
});

test('selection picks paragraphs and getSelectedHtml returns their HTML', () => {
  const win = page();
  win.enableSelect();
  assert.ok(win.document.body.classList.contains('ui-selectable'));
  press(win, win.document.querySelector('p.ft1'));
  assert.strictEqual(win.getSelectedHtml(), '<p class="ft1">Second <b>bold</b></p>');
  win.disableSelect();
  assert.strictEqual(win.getSelectedHtml(), '');
  assert.ok(!win.document.body.classList.contains('ui-selectable'));
});

test('sortable is put on the page and taken off again', () => {
  const win = page();
  win.enableSortable();
  assert.ok(win.document.body.classList.contains('ui-sortable'));
  win.disableSortable();
  assert.ok(!win.document.body.classList.contains('ui-sortable'));
});
