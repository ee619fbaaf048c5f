// The LUT fade script: the uniform, init and update code below are filled in per effect.
var template = {};
[UNIFORM_CODE]

function onInit() {
[INIT_CODE]
}

function onUpdate(currentTime) {
[UPDATE_CODE]
}
