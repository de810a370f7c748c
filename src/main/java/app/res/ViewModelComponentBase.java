package app.res;

import java.util.Map;

/** The graph of one view model: the providers of the view models, by class name. */
public abstract class ViewModelComponentBase implements ComponentHolder {
    public abstract Map<String, InstanceProvider<AppViewModel>> viewModelFactories();
}
