// Page scripts: PageLayoutManager asks them for the chapter's rendered size and pushes its typography.
function getPageHeight() {
    return document.body.scrollHeight;
}

// Lays the chapter out in columns of one screen each, so the width counts the pages.
function getPageWidth() {
    var body = document.body.style;
    body.height = window.innerHeight + 'px';
    body.columnWidth = window.innerWidth + 'px';
    body.columnGap = '0px';
    return document.body.scrollWidth;
}

function setPageStyle(id, css) {
    var style = document.getElementById(id);
    if (!style) {
        style = document.createElement('style');
        style.id = id;
        document.head.appendChild(style);
    }
    style.textContent = css;
}

// A value of 0 leaves the chapter's own typography.
function setFontSize(size) {
    setPageStyle('font-size', parseFloat(size) > 0 ? 'body{font-size:' + size + 'px}' : '');
}

function setFontLineHeight(height) {
    setPageStyle('line-height', parseFloat(height) > 0 ? 'body{line-height:' + height + 'px}' : '');
}

function setParagraphHeight(height) {
    setPageStyle('paragraph-height', parseFloat(height) > 0 ? 'p{margin:0 0 ' + height + 'px}' : '');
}

function adjustRenditionLayout(scale) {
    document.body.style.zoom = scale;
}
