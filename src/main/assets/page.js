// The functions the app calls in its article and region pages, and the pages' image sizing.
var fontSizes = [14, 16, 18, 22];
function changefont(index) {
	document.body.style.fontSize = (fontSizes[index] || fontSizes[1]) + "px";
}
function replaceImage(id, path, index) {
	var img = document.getElementById(id);
	if (img) img.src = "file://" + path;
}
function imageClicked(el) {
	LiNews.showImage(parseInt(el.getAttribute("index"), 10));
}
function fitImages(maxWidth, width, height) {
	var r = window.devicePixelRatio || 1;
	var imgs = document.getElementsByTagName("img");
	for (var i = 0; i < imgs.length; i++) {
		imgs[i].style.maxWidth = Math.min(maxWidth / r, width / r) + "px";
		imgs[i].style.maxHeight = (height / r) + "px";
	}
}
