(function () {
  if (window.__DEXTER_NATIVE_SHELL__) {
    return;
  }
  window.__DEXTER_NATIVE_SHELL__ = {
    markAppActive: function () {
      if (window.DexterNativeShell) {
        window.DexterNativeShell.markReady(window.location.pathname);
      }
    },
    manualRefresh: function () {
      window.location.reload();
    }
  };
})();
