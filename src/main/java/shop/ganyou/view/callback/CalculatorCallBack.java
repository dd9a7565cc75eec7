/*
 * Lets a calculator view report a value string to its listener.
 */
package shop.ganyou.view.callback;

import shop.ganyou.view.CalculatorView;

public interface CalculatorCallBack {
    void calculatorCallBack(CalculatorView view, String value);
}
