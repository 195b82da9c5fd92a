package jp.co.alvador.trimtab_android;

/**
 * Proguard設定で指定したinterfaceを実装しているクラスおよびメソッドを難読化対象外にする
 */
public interface NonObfuscation {}
