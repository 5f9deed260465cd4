/*
 * Editor of the reflowed page. DocMaker writes each paragraph as <div><p class=ftN>...</p></div>
 * in the body; the viewer's editor menu calls these functions through javascript: URLs, and the
 * page hands its HTML back through the HTMLVIEWER bridge.
 */
var PARAGRAPHS = 'body > div';

function paragraphs() {
  return $(PARAGRAPHS);
}

function editorModeOn() {
  $('body').addClass('editor-mode');
  paragraphs().children('p').attr('contenteditable', 'true');
}

function editorModeOff() {
  disableDragNDropAll();
  disableCreateNewDiv();
  disableSelect();
  disableSortable();
  $('body').removeClass('editor-mode');
  $('[contenteditable]').removeAttr('contenteditable');
}

function enableDragNDropAll() {
  paragraphs().draggable();
}

function disableDragNDropAll() {
  $('.ui-draggable').draggable('destroy');
}

/* While on, a tap on a paragraph puts a new, empty paragraph right after it. */
function enableCreateNewDiv() {
  $('body').off('click.newdiv').on('click.newdiv', 'div', function () {
    if (this.parentNode !== document.body) {
      return;
    }
    var p = $('<p>').attr('class', $(this).children('p').attr('class'));
    if ($('body').hasClass('editor-mode')) {
      p.attr('contenteditable', 'true');
    }
    $('<div>').append(p).insertAfter(this);
  });
}

function disableCreateNewDiv() {
  $('body').off('click.newdiv');
}

function enableSelect() {
  $('body').selectable({ filter: '> div' });
}

function disableSelect() {
  $('body.ui-selectable').selectable('destroy');
  $('.ui-selected').removeClass('ui-selected');
}

function enableSortable() {
  $('body').sortable({ items: '> div' });
}

function disableSortable() {
  $('body.ui-sortable').sortable('destroy');
}

/* The HTML of the selected paragraphs, in page order. */
function getSelectedHtml() {
  return $(PARAGRAPHS + '.ui-selected').map(function () {
    return this.innerHTML;
  }).get().join('');
}
