// The Web Jukebox: browses the categories and songs through the handler's JSONP answers
// (<uid>/Categories.js, <uid>/Songs.js, <uid>/playlistSongs.js, ?search=) and plays a song's
// stream (<id>.mp3) in the audio element.
(function () {
	var seq = 0, root = { name: 'Library', uid: '1', isFolder: true }, trail = [root];
	var $ = function (id) { return document.getElementById(id); };

	function load(url, done) {
		var name = 'jukeboxAnswer' + (++seq), script = document.createElement('script');
		window[name] = function (data) { done(data); };
		script.onload = script.onerror = function () { delete window[name]; script.remove(); };
		script.src = url + (url.indexOf('?') < 0 ? '?' : '&') + 'callback=' + name;
		document.body.appendChild(script);
	}

	function link(text, onclick) {
		var a = document.createElement('a');
		a.href = '#';
		a.textContent = text;
		a.onclick = function () { onclick(); return false; };
		return a;
	}

	function open(path) {
		var at = path[path.length - 1];
		trail = path;
		$('path').textContent = '';
		path.forEach(function (c, i) {
			$('path').appendChild(link(c.name, function () { open(path.slice(0, i + 1)); }));
			$('path').appendChild(document.createTextNode(i < path.length - 1 ? ' / ' : ''));
		});
		if (at.isFolder) {
			load(at.uid + '/Categories.js', showCategories);
		}
		else {
			load(at.uid + ('playlists' == at.type ? '/playlistSongs.js' : '/Songs.js'), showSongs);
		}
	}

	function showCategories(data) {
		var list = $('categories');
		list.textContent = '';
		$('songs').style.display = 'none';
		(data.categories || []).forEach(function (c) {
			var li = document.createElement('li');
			li.className = c.isFolder ? 'folder' : 'leaf';
			li.appendChild(link(c.name || '(none)', function () { open(trail.concat([c])); }));
			list.appendChild(li);
		});
	}

	function showSongs(data) {
		var body = $('songs').tBodies[0];
		$('categories').textContent = '';
		$('songs').style.display = '';
		body.textContent = '';
		(data.songs || []).forEach(function (s) {
			var row = body.insertRow(-1);
			row.insertCell(-1).appendChild(link(s.title, function () { play(s); }));
			[s.artist, s.album, s.length].forEach(function (v) { row.insertCell(-1).textContent = v; });
		});
	}

	function play(song) {
		$('playing').textContent = song.title + (song.artist ? ' - ' + song.artist : '');
		$('audio').src = song.id + '.mp3';
		$('audio').play();
	}

	$('search').onsubmit = function () {
		$('path').textContent = '';
		$('path').appendChild(link(root.name, function () { open([root]); }));
		$('path').appendChild(document.createTextNode(' / Search: ' + $('text').value));
		load('?search=' + encodeURIComponent($('text').value), showSongs);
		return false;
	};

	open([root]);
})();
