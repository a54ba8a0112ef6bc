package com.belverel.sw.ion.ui_v2

import app.ui.toolbar.BaseToolbarActivity

typealias EMBaseActivity = BaseToolbarActivity
