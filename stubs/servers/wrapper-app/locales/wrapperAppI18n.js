// The wrapper app's own copy of its translations, used until the program's copy
// (/api/v1/upgrade/wrapperAppI18n.js, which the manifest of the program names instead) is loaded.
var wrapperAppI18n = {"de": {}, "en": {}};
