// The highlight analysis of fights, debug version: the same scoring, logging what it is given.
// eventAnalyse(videoPath, eventText, extras) and multipleEventAnalyse(listText, extras) resolve the
// JSON text of a list of video scripts; "[]" when a fight has no events or no type.
var libMdnf = (function () {
    function analyse(videoPath, eventText) {
        var data = JSON.parse(eventText);
        var events = data.events || [];
        if (!events.length || !data.type) return null;
        var begin = events[0].beginTime || 0, end = events[0].endTime || 0;
        for (var i = 1; i < events.length; i++) {
            begin = Math.min(begin, events[i].beginTime || 0);
            end = Math.max(end, events[i].endTime || 0);
        }
        var name = videoPath.substring(videoPath.lastIndexOf('/') + 1);
        return {
            type: data.type,
            score: Math.min(100, 10 * events.length),
            video: {
                assetSource: 1, assetType: 1, id: name, url: videoPath, gameInfo: data.gameInfo || null,
                clips: [{id: name + '-1', start: begin, duration: end - begin, events: events}]
            }
        };
    }

    function script(type, score, videos) {
        return {label: type, name: type, score: score, top: 1, scene: '6', type: type, videos: videos};
    }

    return {
        highlightAnalyse: {
            eventAnalyse: function (videoPath, eventText, extras) {
                console.log('eventAnalyse ' + videoPath + ' ' + eventText);
                return new Promise(function (resolve) {
                    var one = analyse(videoPath, eventText);
                    resolve(JSON.stringify(one ? [script(one.type, one.score, [one.video])] : []));
                });
            },
            multipleEventAnalyse: function (listText, extras) {
                console.log('multipleEventAnalyse ' + listText);
                return new Promise(function (resolve) {
                    var list = JSON.parse(listText), fights = [], score = 0;
                    for (var i = 0; i < list.length; i++) {
                        var one = analyse(list[i].video, list[i].event);
                        if (one) {
                            fights.push(one);
                            score += one.score;
                        }
                    }
                    if (!fights.length) {
                        resolve('[]');
                        return;
                    }
                    var type = fights[0].type.indexOf('pvp') >= 0 ? 'multiple_pvp' : 'multiple_dungeon';
                    resolve(JSON.stringify([script(type, score, fights.map(function (f) { return f.video; }))]));
                });
            }
        }
    };
})();
