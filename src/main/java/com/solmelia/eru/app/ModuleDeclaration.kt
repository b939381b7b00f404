package com.solmelia.eru.app

import org.koin.core.module.Module

// The module starts empty; App adds its definitions later
val ModuleDeclaration: Module.() -> Unit = {

}
