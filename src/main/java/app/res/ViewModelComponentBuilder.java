package app.res;

/** Builds the graph of one view model from its saved state. */
public interface ViewModelComponentBuilder {
    ViewModelComponentBuilder savedStateHandle(StateHandle handle);

    ViewModelComponentBase build();
}
