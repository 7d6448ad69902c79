

# Entrypoint of forecasting: the inputs are the model and a table whose column Value holds the horizon. The
# script's forecast(model, horizon) returns one value per step of the horizon; the output is a table of them.
def rm_main(model, horizon):
    import pandas as _pd
    return _pd.DataFrame({'forecast': [float(value) for value in forecast(model, int(horizon['Value'].iloc[0]))]})
