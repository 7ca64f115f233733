package com.jieli.jlAI.impl.ifly;

import com.jieli.jlAI.interfaces.Config;

/**
 * 讯飞识别参数
 */
public class IFlyConfig extends Config {
}
