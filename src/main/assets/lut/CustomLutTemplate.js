// The LUT fade script: [UNIFORM_CODE], [INIT_CODE] and [UPDATE_CODE] are filled in per effect.
var template = {};
[UNIFORM_CODE]

function onInit() {
[INIT_CODE]
}

function onUpdate(currentTime) {
[UPDATE_CODE]
}
