package com.belverel.sw.ion.ui_v2.ai_analyst

sealed class ZalvoNorViewState {
    data object Introduction : ZalvoNorViewState()
    data object FeatureLocked : ZalvoNorViewState()
    data object Loading : ZalvoNorViewState()
    data object Connecting : ZalvoNorViewState()
    data class InsufficientData(val minimumHours: Long) : ZalvoNorViewState()
    data object ConnectionError : ZalvoNorViewState()
    data object Offline : ZalvoNorViewState()
    data object EndingChat : ZalvoNorViewState()
    data object ActiveChat : ZalvoNorViewState()
    data object ChatEnded : ZalvoNorViewState()
}
