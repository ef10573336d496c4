// WebViewJavascriptBridge: the page side of jsbridge.BridgeWebView, injected by BridgeWebViewClient.onPageFinished.
// The loader drops these // lines and joins the rest with spaces, so every statement ends with a semicolon
// and the script holds no percent sign.
// Page use: WebViewJavascriptBridge.callHandler(name, data, function (responseData) {...});
//           WebViewJavascriptBridge.registerHandler(name, function (data, responseCallback) {...});
//           WebViewJavascriptBridge.init(function (data, responseCallback) {...}) sets the handler for messages without a name.
// Pages that run before the injection wait for the document event 'WebViewJavascriptBridgeReady'.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var sendQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    var uniqueId = 1;
    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    function toText(value) {
        return (value === undefined || value === null || typeof value === 'string') ? value : JSON.stringify(value);
    }

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        messagingIframe.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function dispatchMessage(message) {
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            if (responseCallback) {
                delete responseCallbacks[message.responseId];
                responseCallback(message.responseData);
            }
            return;
        }
        var callbackId = message.callbackId;
        var reply = function (responseData) {
            if (callbackId) {
                doSend({responseId: callbackId, responseData: toText(responseData)});
            }
        };
        var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, reply);
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        send: function (data, responseCallback) {
            doSend({data: toText(data)}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: toText(data)}, responseCallback);
        },
        _fetchQueue: function () {
            var messages = JSON.stringify(sendQueue);
            sendQueue = [];
            messagingIframe.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messages);
        },
        _handleMessageFromNative: function (message) {
            if (typeof message === 'string') {
                message = JSON.parse(message);
            }
            setTimeout(function () {
                dispatchMessage(message);
            }, 0);
        }
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
