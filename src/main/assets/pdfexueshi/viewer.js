// The PDF page viewer.html (index.html leads to it): the PDF whose address follows '?' in the page's URL (an
// http(s) URL or a file:// path) is shown page by page, top to bottom, each as wide as the window. PDF.js
// (pdf.min.js, pdf.worker.min.js) is the npm package pdfjs-dist, put beside this page by the build.
(function () {
    var href = location.href;
    var src = href.substring(href.indexOf('?') + 1);
    var msg = document.getElementById('msg');

    function show(pdf, num) {
        return pdf.getPage(num).then(function (page) {
            var ratio = window.devicePixelRatio || 1;
            var scale = document.body.clientWidth / page.getViewport({ scale: 1 }).width;
            var viewport = page.getViewport({ scale: scale * ratio });
            var canvas = document.createElement('canvas');
            canvas.width = viewport.width;
            canvas.height = viewport.height;
            canvas.style.cssText = 'display: block; width: 100%; margin-bottom: 4px; background: #fff';
            document.body.appendChild(canvas);
            return page.render({ canvasContext: canvas.getContext('2d'), viewport: viewport }).promise;
        }).then(function () {
            if (num < pdf.numPages) return show(pdf, num + 1);
        });
    }

    pdfjsLib.GlobalWorkerOptions.workerSrc = 'pdf.worker.min.js';
    pdfjsLib.getDocument(src).promise.then(function (pdf) {
        msg.style.display = 'none';
        return show(pdf, 1);
    }).catch(function (e) {
        msg.style.display = '';
        msg.textContent = '文件加载失败：' + e.message;
    });
})();
