// The page side of the game bridge: pages call WxGameJsCoreBridge.invoke(name, params, callback)
// and WxGameJsCoreBridge.on(handler); native code answers through invokeCallbackHandler and sends
// its messages through messageHandler.
(function () {
  if (window.WxGameJsCoreBridge) return;
  var callbacks = {};
  var handlers = [];
  var nextId = 1;
  window.WxGameJsCoreBridge = {
    invoke: function (name, params, callback) {
      var id = nextId++;
      if (callback) callbacks[id] = callback;
      WxGameJsBridge.invokeHandler(name, JSON.stringify(params || {}), id);
      return id;
    },
    on: function (handler) {
      handlers.push(handler);
    },
    invokeCallbackHandler: function (id, res) {
      var callback = callbacks[id];
      delete callbacks[id];
      if (callback) callback(res);
    },
    messageHandler: function (obj) {
      for (var i = 0; i < handlers.length; i++) handlers[i](obj);
    }
  };
  document.dispatchEvent(new Event('WxGameJsCoreBridgeReady'));
})();
