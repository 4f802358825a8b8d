// Stand-in for the Holmes analytics script that the mobile wrapper app loads from holmes.url
// (stubs/servers/HolmesHandler.java serves it). With no Holmes server here to send them to, the
// events the app tracks are kept in the page: window.holmes.events.
(function (window) {
    var events = [];
    window.holmes = {
        events: events,
        track: function (name, properties) {
            events.push({name: name, properties: properties || {}, time: new Date().toISOString()});
        }
    };
})(window);
